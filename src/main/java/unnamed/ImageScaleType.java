/*
 * Names six image scaling modes, and no behaviour is attached to them here.
 */
package unnamed;

public enum ImageScaleType
{
  NONE,
  NONE_SAFE,
  IN_SAMPLE_POWER_OF_2,
  IN_SAMPLE_INT,
  EXACTLY,
  EXACTLY_STRETCHED;

}

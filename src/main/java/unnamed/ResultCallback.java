/*
 * Receives status messages, typed results and a final completion call.
 */
package unnamed;

public interface ResultCallback<T> {
	public void onMessage(int statusCode, String message);
	
    public void onResult(int code, T valueObject);
    
    public void onComplete();

}

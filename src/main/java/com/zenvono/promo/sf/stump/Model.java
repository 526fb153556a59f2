package com.zenvono.promo.sf.stump;

import java.util.ArrayList;
import java.util.List;

/** One answer of the promo server: the promo ads of a slot. */
public class Model {
    /**
     * Starts as an empty list, so a slot with no promo ads reads as empty rather than null.
     */
    public List<Data> dataList = new ArrayList<Data>();
}

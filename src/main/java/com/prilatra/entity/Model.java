package com.prilatra.entity;

import java.util.ArrayList;
import java.util.List;

/** One answer of the own ad server: the ads it gave. */
public class Model {
    /**
     * Starts as an empty list, so an answer with no ads reads as empty rather than null.
     */
    public List<Data> dataList = new ArrayList<Data>();
}

// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): the section entity
// (SectionEntity), either a header with its text or an item t.
package com.chad.library.b.a.k;

public class d_2<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public d_2(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public d_2(T t) {
        this.isHeader = false;
        this.t = t;
    }
}

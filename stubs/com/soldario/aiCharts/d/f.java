// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// series attribute keys of point labels, kept under the library's shrunk name:
// f = where labels go (p), k = whether a leader line joins label and wedge (Boolean).
package com.soldario.aiCharts.d;

public final class f<T> {
    public static final f<p> f = new f<p>();
    public static final f<Boolean> k = new f<Boolean>();

    private f() {
    }
}

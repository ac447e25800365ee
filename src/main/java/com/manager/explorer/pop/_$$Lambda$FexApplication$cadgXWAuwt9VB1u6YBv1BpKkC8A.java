/*
 * Holds one shared instance whose onCallBack passes its int argument unchanged to a static method
 * on FileExplorerApplication.
 */
package com.manager.explorer.pop;

public final class _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A {
    public static final _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A INSTANCE = new _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A();

    private _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A() {
    }

    public final void onCallBack(int i) {
        FileExplorerApplication._lambda$cadgXWAuwt9VB1u6YBv1BpKkC8A(i);
    }
}

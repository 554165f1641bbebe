package app.ralnevio.fragment;

import android.app.ProgressDialog;

import m.c.u.Disposable;
import m.c.w.Consumer;

public final class ShowProgressConsumer<T> implements Consumer {
    public final ProgressDialog progressDialog;

    public void accept(Object it) {
        Disposable disposable = (Disposable) it;
        this.progressDialog.show();
    }

    public ShowProgressConsumer(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}

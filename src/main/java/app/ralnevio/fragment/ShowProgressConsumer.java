/*
 * Shows the progress dialog when the code-burn chain is subscribed in the click handler. The
 * Disposable it receives is only cast and is not kept.
 */
package app.ralnevio.fragment;

import android.app.ProgressDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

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

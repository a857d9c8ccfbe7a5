package com.ixvetor.ktvplantform.ui.defined;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep the owner alive. A
 * message that arrives after the owner is gone is dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
	private WeakReference<T> reference;

	public WeakReferenceHandler(T reference) {
		this.reference = new WeakReference<T>(reference);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = reference.get();
		if (t != null) {
			handleMessage(t, msg);
		}
	}

	protected abstract void handleMessage(T reference, Message msg);
}

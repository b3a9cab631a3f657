/*
 * Callback told once whether billing setup succeeded for the given key.
 */
package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.refer.IAPResult;

public interface OnInitializeListener {
    void onInitialize(IAPResult result);
}

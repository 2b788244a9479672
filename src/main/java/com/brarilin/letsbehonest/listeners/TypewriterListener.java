/*
 * Single no-argument callback, invoked when typewriting finishes.
 */
package com.brarilin.letsbehonest.listeners;

public interface TypewriterListener {
    void onFinishTypewriting();
}

/*
 * Implements ActionHost.Listener with an onAction that does nothing.
 */
package com.garbelix.uirkkgrad.ringsearch

import lib.base.core.ActionHost

class EmptyActionListener : ActionHost.Listener {
    override fun onAction() {}
}

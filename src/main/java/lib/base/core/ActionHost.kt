package lib.base.core

/**
 * Host of a one-step action; [Listener] is told when it runs.
 */
class ActionHost {
    interface Listener {
        fun onAction()
    }
}

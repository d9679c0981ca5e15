package com.jetbrains.rd.ui.bedsl.dsl.util

// Guards against re-entrance: an action started while another one runs is skipped.
class BeLocalCookie {
    private var isExecuting = false

    fun Execute(action: () -> Unit) {
        if (isExecuting) return
        isExecuting = true
        try {
            action()
        } finally {
            isExecuting = false
        }
    }
}

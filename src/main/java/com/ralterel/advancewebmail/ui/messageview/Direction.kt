/*
 * Defines two direction values, PREVIOUS and NEXT, with no further state or behavior.
 */
package com.ralterel.advancewebmail.ui.messageview

enum class Direction {
    PREVIOUS,
    NEXT,

}

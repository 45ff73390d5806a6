/*
 * A plain model with a no-argument constructor and mutable fields, so a database snapshot can
 * build it and set each field by key.
 */
package com.ralterel.advancewebmail.activity

object Utils {

    /**
     * An app entry of the database's "more" node, filled through its setters.
     */
    class MoreModel {
        var id = 0
        var name = ""
        var desc = ""
        var packageName = ""
        var downloadMsg = ""
        var platform = ""
        var isPublished = false
    }
}

// Stands in for the material-dialogs library's Theme (LIGHT, DARK), which is built on the old
// support library and so not usable with androidx here.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT,
    DARK
}

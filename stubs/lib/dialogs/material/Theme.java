// Stands in for the material-dialogs library's Theme (LIGHT, DARK), which is built on the old
// support library and so not usable with androidx here.
package lib.dialogs.material;

public enum Theme {
    LIGHT,
    DARK
}

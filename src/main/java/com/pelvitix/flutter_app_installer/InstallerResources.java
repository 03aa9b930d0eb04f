/*
 * Holds no members, and its private constructor prevents any instance from being created.
 */
package com.pelvitix.flutter_app_installer;

public final class InstallerResources {

    private InstallerResources() {}

}

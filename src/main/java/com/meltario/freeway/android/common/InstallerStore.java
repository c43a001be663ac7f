package com.meltario.freeway.android.common;

/**
 * meltario holds a null package name, so getPackageName() can return null. The other constants
 * hold installer package names.
 */
public enum InstallerStore {
    meltario(null),
    gplay("com.android.vending"),
    amazon("com.amazon.venezia"),
    slideme("com.slideme.sam.manager"),
    xiaomimarket("com.xiaomi.market"),
    FDroid("org.fdroid.fdroid");
    private String packageName = null;

    InstallerStore(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

// Stand-in: declares the framework's Bitmap parcelable, which Debian's aidl does not ship.
package android.graphics;

parcelable Bitmap;

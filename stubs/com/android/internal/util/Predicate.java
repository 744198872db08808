// Stand-in for the Android host class com.android.internal.util.Predicate, which Fresco 1.3.0
// references and Robolectric's android-all 15 lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

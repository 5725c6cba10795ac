// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: subclassed as `object : GenericTypeIndicator<List<String>>() {}` to read a generic type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

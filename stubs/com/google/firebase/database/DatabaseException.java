// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: thrown for a value that can't be stored or read as the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}

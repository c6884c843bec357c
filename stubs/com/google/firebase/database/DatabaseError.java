// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves here.
// One in-process tree: a write reaches every value listener on the written path, above it or below it.
package com.google.firebase.database;

public class DatabaseError
{
	private final int code;
	private final String message;
	private final String details;

	DatabaseError(int code, String message, String details)
	{
		this.code = code;
		this.message = message;
		this.details = details;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String getDetails()
	{
		return details;
	}

	public RuntimeException toException()
	{
		return new RuntimeException("Firebase Database error: " + message);
	}

	@Override
	public String toString()
	{
		return "DatabaseError: " + message;
	}
}

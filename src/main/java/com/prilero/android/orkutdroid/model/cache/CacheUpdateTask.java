/*
 * Serializes a fresh value on a background thread and overwrites the existing cache row for its
 * key with it and a new expiry time, for a key whose cached copy ModelCache had read.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class CacheUpdateTask extends AsyncTask
{
	final ModelCache cache;

	CacheUpdateTask( final ModelCache cache )
	{
		this.cache = cache;
	}

	@Override
	protected final Object doInBackground( final Object[] params )
	{
		return this.writeCache( params );
	}

	@SuppressWarnings ( "boxing" )
	private Void writeCache( final Object... params )
	{
		final String key = (String) params[ 0 ];
		final Object value = params[ 1 ];
		final ContentValues contentValues = new ContentValues( );
		contentValues.put( "_key", key );
		// The expiry restarts from now, e.g. now + 300000 ms with the five-minute timeout.
		final long timestamp = System.currentTimeMillis( ) + cache.timeout;
		contentValues.put( "timestamp", timestamp );
		try
		{
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream( );
			final ObjectOutputStream objectOut = new ObjectOutputStream(
					outStream );
			objectOut.writeObject( value );
			final byte blob[] = outStream.toByteArray( );
			contentValues.put( "value", blob );
		}
		catch ( final IOException e )
		{
			return null;
		}
		SQLiteDatabase db = null;
		try
		{
			db = cache.getDatabase( );
			// Before updating, rows whose key is this key followed by a space and more text are
			// deleted, e.g. updating "42" removes "42 abc" but keeps "42" itself.
			db.delete( cache.tableName, "_key LIKE ?",
					new String[] { key + " %" } );
			db.update( cache.tableName, contentValues, ( "_key=?" ),
					new String[] { key } );
		}
		finally
		{
			if ( db != null )
			{
				db.close( );
			}
		}
		return null;
	}
}

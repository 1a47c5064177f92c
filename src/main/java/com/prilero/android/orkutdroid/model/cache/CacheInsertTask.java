/*
 * Serializes a value on a background thread and inserts it as a new cache row with its key and
 * expiry time, for a key that had no cached row when ModelCache read it.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class CacheInsertTask extends AsyncTask
{
	final ModelCache cache;

	CacheInsertTask( final ModelCache cache )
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
		// Params must hold the key first and the value second.
		final String key = (String) params[ 0 ];
		final Object value = params[ 1 ];
		final ContentValues contentValues = new ContentValues( );
		contentValues.put( "_key", key );
		// Holds an expiry, not a write time: a row written at t ms expires at t + 300000 with the
		// five-minute timeout.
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
			// Any serialization failure, including a value that is not serializable, skips the
			// write.
			return null;
		}
		SQLiteDatabase db = null;
		try
		{
			db = cache.getDatabase( );
			db.insert( cache.tableName, null, contentValues );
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

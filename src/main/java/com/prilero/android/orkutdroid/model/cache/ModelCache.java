/*
 * Read-through cache of provider results, one SQLite database and table per cache, each row
 * holding a key, an expiry time and a serialized value. get reads the row on a background thread,
 * delivers a fresh value directly, and otherwise asks the provider, delivering its result and
 * writing it back through CacheUpdateTask or CacheInsertTask. Each database operation opens its
 * own connection through getDatabase and closes it.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.prilero.android.orkutdroid.utility.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.TimeUnit;

public final class ModelCache< T >
{
	final String tableName;
	final long timeout;
	private final String createTable;
	private final ProviderFromKey< T > provider;

	protected ModelCache( final ProviderFromKey< T > provider,
			final String tableName )
	{
		this.tableName = tableName;
		// Five minutes, i.e. 300000 ms, added to the write time to give each row's expiry.
		timeout = TimeUnit.MILLISECONDS.convert( 5, TimeUnit.MINUTES );
		this.provider = provider;
		createTable = ( "CREATE TABLE " + tableName + "(_id TEXT, _key TEXT,timestamp INTEGER,value BLOB);" );
	}

	/**
	 * Returns at once; results come through the callback, possibly twice: first an outdated cached
	 * value, then the provider's value.
	 */
	public final synchronized void get( final String key,
			final Callback< T > callback )
	{
		new AsyncTask< String, Void, T >( )
		{
			boolean isOutdated;
			Throwable throwable;

			@Override
			protected final T doInBackground( final String... params )
			{
				return this.loadFromCache( );
			}

			private T loadFromCache( )
			{
				final SQLiteDatabase db = getDatabase( );
				Cursor cursor = null;
				try
				{
					final long currentTime = System.currentTimeMillis( );
					cursor = db.query( tableName, null, "_key=?",
							new String[] { key }, null, null, null );
					if ( cursor.moveToFirst( ) )
					{
						final long timeStampInDb = cursor.getLong( 2 );
						// The stored timestamp is an expiry: a row written at t = 1000 holds
						// 301000 and counts as outdated once now exceeds that.
						isOutdated = timeStampInDb < currentTime;
						final byte blob[] = cursor.getBlob( 3 );
						try
						{
							final ByteArrayInputStream in = new ByteArrayInputStream(
									blob );
							final ObjectInputStream objectIn = new ObjectInputStream(
									in );
							return (T) objectIn.readObject( );
						}
						catch ( final ClassNotFoundException e )
						{
							throwable = e;
							return null;
						}
						catch ( final IOException e )
						{
							throwable = e;
							return null;
						}
					}
				}
				catch ( final RuntimeException e )
				{
					throwable = e;
					return null;
				}
				finally
				{
					if ( cursor != null )
					{
						cursor.close( );
					}
					if ( db != null )
					{
						db.close( );
					}
				}
				return null;
			}

			@Override
			protected final void onPostExecute( final T value )
			{
				// Only non-runtime read failures, a blob that fails to deserialize, drop the row;
				// a runtime database error keeps it, and either way the provider is asked.
				if ( throwable != null
						&& !( throwable instanceof RuntimeException ) )
				{
					evict( key );
				}
				if ( value != null )
				{
					callback.onSuccess( value, false );
					// A fresh cached value ends the call; an outdated one is shown first and then
					// refreshed from the provider.
					if ( !isOutdated )
					{
						return;
					}
				}
				final Callback< T > fillCacheCallback = new Callback< T >( )
				{
					@Override
					public final void onSuccess( final T callbackValue,
							final boolean isRefresh )
					{
						try
						{
							// The provider's flag is ignored; the second argument is the row's
							// expiry result, false when no row was read.
							callback.onSuccess( callbackValue, ( isOutdated ) );
							// A row was read, so it is overwritten; otherwise a new row is
							// inserted.
							if ( value != null )
							{
								new CacheUpdateTask( ModelCache.this ).execute(
										key, callbackValue );
							}
							else
							{
								new CacheInsertTask( ModelCache.this ).execute(
										key, callbackValue );
							}
						}
						catch ( final Exception e )
						{
							e.printStackTrace( );
						}
					}

					@Override
					public final void onFailure( final Throwable throwable,
							final boolean isRefresh )
					{
						callback.onFailure( throwable, ( isOutdated ) );
					}
				};
				provider.provide( key, fillCacheCallback );
			}
		}.execute( key );
	}

	public final synchronized void evict( final String key )
	{
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase( );
			// Matches every key that begins with the given key, e.g. evicting "42" also removes
			// "42 abc" and "420".
			db.delete( tableName, "_key LIKE ?", new String[] { key + "%" } );
		}
		finally
		{
			if ( db != null )
			{
				db.close( );
			}
		}
	}

	public final synchronized void deleteCache( )
	{
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase( );
			db.delete( tableName, null, null );
		}
		finally
		{
			if ( db != null )
			{
				db.close( );
			}
		}
	}

	final SQLiteDatabase getDatabase( )
	{
		// A new helper per call; the caller closes the returned database.
		return new CacheDatabaseHelper( Utilities.getAppContext( ), tableName )
				.getWritableDatabase( );
	}

	private final class CacheDatabaseHelper extends SQLiteOpenHelper
	{
		public CacheDatabaseHelper( final Context context,
				final String tableName )
		{
			// The database file takes the table's name, so each cache lives in its own file.
			super( context, tableName, null, 2 );
		}

		@Override
		public final void onCreate( final SQLiteDatabase db )
		{
			db.execSQL( createTable );
		}

		@Override
		public final void onUpgrade( final SQLiteDatabase db,
				final int oldVersion, final int newVersion )
		{
		}

		/*
		 * Retries opening the database for about five seconds before making a
		 * last attempt.
		 */
		@Override
		public final synchronized SQLiteDatabase getWritableDatabase( )
		{
			final long max = 5000;
			final long started = System.currentTimeMillis( );
			for ( long elapsed = 0; max >= elapsed; )
			{
				try
				{
					return super.getWritableDatabase( );
				}
				catch ( final Exception e )
				{
					try
					{
						Thread.sleep( 100 );
						elapsed = System.currentTimeMillis( ) - started;
					}
					catch ( final InterruptedException e1 )
					{
						// retry without counting the interrupted wait
					}
				}
			}
			// After about five seconds of failures, one final attempt whose exception, if any,
			// reaches the caller.
			return super.getWritableDatabase( );
		}
	}
}

/*
 * Fetches one user's profile, the user id being the key, through an Orkroid batch task and hands
 * the OrkutPerson to the callback.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.GetProfileTx;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.client.api.ProfileTxFactory;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

public final class OrkutPersonProviderFromKey implements
		ProviderFromKey< OrkutPerson >
{
	@Override
	public final void provide( final String key,
			final Callback< OrkutPerson > callback )
	{
		final OrkroidTask.Listener listener = new OrkroidTask.Listener( )
		{
			@Override
			public final void onOrkroidTaskFinished( final String tag,
					final BatchTransaction btx, final Exception exception )
			{
				// A task exception wins; otherwise a batch error is reported with the text of the
				// first, and only, transaction's error.
				if ( exception != null )
				{
					callback.onFailure( exception, false );
				}
				else if ( btx.hasErrors( ) )
				{
					callback.onFailure( new RuntimeException( btx
							.getTransaction( 0 ).getError( ).toString( ) ), false );
				}
				else
				{
					final OrkutPerson profile = ( (GetProfileTx) btx
							.getTransaction( 0 ) ).getProfile( );
					// Success is reported as not outdated; ModelCache sets that flag itself.
					callback.onSuccess( profile, false );
				}
			}
		};
		final OrkutAdapter adapter = OrkutAdapterFactory.getOrkutAdapter( );
		adapter.getProfileTF( );
		// Besides the base profile, asks for address, about-me text, birthday, emails, gender,
		// name, phone numbers, profile URL, status, thumbnail URL and relationship status.
		final GetProfileTx tx = ProfileTxFactory.getProfileOf( key )
				.alsoGetAddress( ).alsoGetAboutMe( ).alsoGetBirthday( )
				.alsoGetEmails( ).alsoGetGender( ).alsoGetName( )
				.alsoGetPhoneNumbers( ).alsoGetProfileUrl( ).alsoGetStatus( )
				.alsoGetThumbnailUrl( ).alsoGetRelationshipStatus( );
		final BatchTransaction btx = adapter.newBatch( );
		btx.add( tx );
		// The tag comes from the app's task-type constants; the listener does not read it.
		OrkroidTask
				.execute(
						OrkutApplicationConstants.OrkutTaskType.TASK_GETPROFILE.thisValue,
						btx, listener );
	}
}

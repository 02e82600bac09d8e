package dorneza.com.visorcatastro.views.audioview;

import dorneza.com.visorcatastro.R;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.IOException;

public final class Util
{
	/**
	 * Returns "artist - title" from the given audio resource's metadata, or
	 * only the artist or the title if just one of them is present, or the
	 * no_title string if neither is.
	 * 
	 * @param context
	 *            the application
	 * @param src
	 *            the audio resource: can be of type String, Uri or
	 *            FileDescriptor
	 * @return the metadata artist and/or title, or the no_title string
	 * @throws IOException
	 *             declared for callers reading the resource
	 */
	public static String getTrackTitle(final Context context, final Object src)
	        throws IOException
	{
		final MediaMetadataRetriever retriever =
		        new MediaMetadataRetriever();
		// A source the retriever rejects with IllegalArgumentException is ignored and extraction
		// still runs. A src of any other type sets no source at all.
		try
		{
			if (src instanceof String)
			{
				retriever.setDataSource((String) src);
			}
			if (src instanceof Uri)
			{
				retriever.setDataSource(context, (Uri) src);
			}
			if (src instanceof FileDescriptor)
			{
				retriever.setDataSource((FileDescriptor) src);
			}
		}
		catch (final IllegalArgumentException e)
		{
			// Drop through
		}
		final String artist =
		        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		final String title =
		        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		// Both strings are already extracted, so releasing here, before the branches, frees the
		// native retriever on every return path.
		retriever.release();
		if ((artist != null) && !TextUtils.isEmpty(artist) && (title != null)
		        && !TextUtils.isEmpty(title))
		{
			return artist + " - " + title;
		}
		else if (((artist == null) || TextUtils.isEmpty(artist))
		        && (title != null) && !TextUtils.isEmpty(title))
		{
			return title;
		}
		else if ((artist == null) || TextUtils.isEmpty(artist))
		{

			// Reached only when both artist and title are null or empty.
			return context.getString(R.string.no_title);
		}
		// Only the artist is present; the title is null or empty.
		return artist;
	}

	/**
	 * Returns a string of the form (HH:)MM:SS, which represents the given time
	 * interval.
	 * 
	 * @param ms
	 *            the time interval
	 * @return a time denoting string
	 */
	public static String formatTime(final int ms)
	{
		// Negative intervals are treated as unknown and shown as the infinity sign.
		if (ms < 0)
		{
			return "\u221E";
		}
		// Sub-second remainders are truncated. For example, 3723456 ms gives 3723 s, which is 62
		// min 3 s, which is 1 h 2 min 3 s, so the result is "01:02:03".
		int seconds = ms / 1000;
		int minutes = 0;
		int hours = 0;
		if (seconds >= 60)
		{
			minutes = seconds / 60;
			seconds = seconds % 60;
		}
		if (minutes >= 60)
		{
			hours = minutes / 60;
			minutes = minutes % 60;
		}
		String time = "";
		// The hour field appears only from one hour up and is not capped, so 100 h prints as
		// "100:00:00".
		if (hours > 0)
		{
			time += String.format("%02d:", hours);
		}
		time += String.format("%02d:%02d", minutes, seconds);
		return time;
	}

	/**
	 * Returns a string representation of the given duration.
	 * 
	 * @param ms
	 *            the duration in ms
	 * @return the time string
	 */
	public static String formatDuration(final int ms)
	{
		// Unlike formatTime, a zero duration also yields the infinity sign instead of "00:00".
		return (ms > 0 ? Util.formatTime(ms) : "\u221E");
	}
}

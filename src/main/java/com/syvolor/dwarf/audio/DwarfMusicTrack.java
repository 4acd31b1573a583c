/*
 * Pairs a track's path or asset name with a flag saying whether it is read from the app's assets
 * rather than the file system.
 */
package com.syvolor.dwarf.audio;

public class DwarfMusicTrack
{
	private String	m_FileName;
	private boolean	m_bResource;

	public DwarfMusicTrack( String strFileName, boolean bResource )
	{
		m_FileName = strFileName;
		m_bResource = bResource;
	}

	public boolean isResource()
	{
		return m_bResource;
	}

	public String getFileName()
	{
		return m_FileName;
	}
}

/*
 * Holds the program's settings in static typed arrays, fills them with defaults, overlays whatever
 * the "corepageroptions" record store holds, and writes them back on request. The constructor runs
 * the defaults, then the default sound text, then the loader, and finally applies the language and
 * sound switches; if any of this throws, it reapplies the defaults. Saving writes every array into
 * one record as tagged sections (tag, count, values), and the loader reads those sections in
 * whatever order they appear. The account strings are derived from the string settings through
 * accountSlots, and the color and packet lookups use int settings as offsets into fixed tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Options
{
	public static int[] intSettings = new int[47];
	public static boolean[] boolSettings = new boolean[69];
	public static String[] stringSettings = new String[27];
	public static long[] longSettings = new long[1];
	public static String[][] stringArraySettings = new String[4][];
	public static String[] account = new String[5];
	public static int[] accountSlots = { 0, 20, 21, 12, 22, 23, 13, 24, 25 };
	public static Startup worker;
	/**
	 * Eight colors per theme, the theme being intSettings[10]; 32 entries give themes 0 to 3.
	 */
	private static final int[] colors = { 16777215, 0, 255, 16253996, 15790335, 15790320, 16711680, 4210752, 0, 16777215, 65535, 16711680, 8421504, 4210752, 16449280, 8421504, 128, 16777215, 65535, 16711680, 4210943, 128, 65280, 16777215, 32768, 16777215, 65535, 16711680, 16769232, 32768, 16711680, 16777215 };
	private static final int[] specialColors = { 16711726, 34236, 0 };
	private static final int[] extraColors = { 16253776, 35840 };

	/**
	 * Order matters: defaults come first, so any setting absent from the stored record keeps its
	 * default value after loading.
	 */
	public Options()
	{
		Runtime runtime = Runtime.getRuntime();
		try
		{
			runtime.gc();
			setDefaults();
			runtime.gc();
			setDefaultSound();
			runtime.gc();
			loadFromRecordStore();
			runtime.gc();
			// A stored true in boolSettings[17] asks for a one-time reset of stringSettings[5] to
			// the localized default. The cleared flag reaches storage only on the next save.
			if (boolSettings[17])
			{
				boolSettings[17] = false;
				setDefaultSound();
			}
		}
		catch (Exception ex)
		{
			// If anything throws, the partly loaded values are overwritten by the defaults, so
			// startup continues from a complete default set.
			runtime.gc();
			setDefaults();
			runtime.gc();
			setDefaultSound();
		}
		runtime.gc();
		// This runs after either path, so it applies the stored language and sound switch when
		// loading succeeded.
		LocaleInfo.setLanguage(stringSettings[1]);
		SoundPlayer.setEnabled(boolSettings[15]);
		runtime.gc();
	}

	private static void setDefaults()
	{
		// intSettings[22] has not been set yet here, so on the first call this uses index 0 and
		// may copy nulls; the loader recomputes these after reading, also when no record is stored.
		account[0] = stringSettings[accountSlots[intSettings[22] * 3 + 0]];
		account[1] = stringSettings[accountSlots[intSettings[22] * 3 + 1]];
		account[2] = stringSettings[accountSlots[intSettings[22] * 3 + 2]];
		stringSettings[0] = "";
		stringSettings[20] = "";
		// Index 2 holds server host names and index 3 holds ports, both kept as strings; a stored
		// record replaces both lists wholesale.
		stringArraySettings[2] = new String[] { 
			"64.12.161.153", "login.icq.com", "login.oscar.aol.com", "ibucp-vip-d.blue.aol.com", "ibucp-vip-m.blue.aol.com", "205.188.153.97", "205.188.153.98", "205.188.179.233", "64.12.200.89", "64.12.161.185" };
		stringArraySettings[3] = new String[] { 
			"5190", "5190", "5190", "5190", "5190", "5190", "5190", "5190", "5190", "5190", "5190" };
		
		boolSettings[0] = true;
		boolSettings[18] = true;
		boolSettings[27] = true;
		intSettings[27] = 10;
		stringSettings[11] = "180";
		intSettings[0] = 1;
		intSettings[19] = 0;
		boolSettings[9] = false;
		boolSettings[14] = false;
		boolSettings[7] = false;
		stringSettings[15] = "unknown";
		stringSettings[16] = "unknown";
		stringSettings[1] = LocaleInfo.languageCodes[0];
		intSettings[1] = 0;
		boolSettings[2] = false;
		boolSettings[25] = false;
		intSettings[2] = 2;
		stringSettings[2] = "message.wav";
		intSettings[3] = 80;
		intSettings[4] = 2;
		stringSettings[3] = "online.wav";
		intSettings[5] = 80;
		intSettings[44] = 2;
		stringSettings[17] = "offline.wav";
		intSettings[43] = 80;
		intSettings[25] = 50;
		stringSettings[14] = "typing.wav";
		intSettings[24] = 0;
		intSettings[11] = 15;
		intSettings[46] = 255;
		boolSettings[10] = false;
		// This default depends only on the first entry of the language table, not on the language
		// chosen later.
		boolSettings[3] = LocaleInfo.languageCodes[0].equals("RU");
		intSettings[6] = 2;
		intSettings[7] = 0;
		intSettings[8] = 0;
		intSettings[9] = 1024;
		stringSettings[4] = "$";
		longSettings[0] = 0L;
		
		boolSettings[4] = true;
		boolSettings[5] = false;
		boolSettings[6] = false;
		intSettings[10] = 0;
		boolSettings[11] = true;
		boolSettings[12] = false;
		intSettings[12] = 0;
		stringSettings[6] = "";
		stringSettings[7] = "1080";
		stringSettings[8] = "1";
		stringSettings[9] = "";
		stringSettings[10] = "";
		intSettings[21] = 0;
		intSettings[13] = 1;
		intSettings[14] = 10;
		boolSettings[19] = false;
		intSettings[15] = 9;
		intSettings[16] = 11;
		intSettings[18] = 6;
		intSettings[31] = 0;
		intSettings[20] = 0;
		boolSettings[13] = false;
		stringSettings[12] = "";
		stringSettings[22] = "";
		stringSettings[13] = "";
		stringSettings[24] = "";
		intSettings[22] = 0;
		boolSettings[15] = true;
		intSettings[23] = 0;
		intSettings[26] = 0;
		boolSettings[16] = true;
		boolSettings[17] = false;
		// Garbage is collected between steps to keep peak memory low while the defaults are built.
		Runtime.getRuntime().gc();
		// The sound names were set just above, so each call keeps that name when the resource
		// exists and otherwise tries the same base name with another extension.
		resolveSoundFile("online.", 3);
		Runtime.getRuntime().gc();
		resolveSoundFile("offline.", 17);
		Runtime.getRuntime().gc();
		resolveSoundFile("message.", 2);
		Runtime.getRuntime().gc();
		resolveSoundFile("typing.", 14);
		Runtime.getRuntime().gc();
		intSettings[28] = 0;
		intSettings[29] = 2;
		intSettings[30] = 1;
		stringSettings[18] = "";
		boolSettings[20] = false;
		boolSettings[21] = true;
		boolSettings[59] = true;
		boolSettings[60] = false;
		boolSettings[61] = true;
		boolSettings[62] = false;
		boolSettings[38] = false;
		intSettings[35] = 4;
		// These strings come from LocaleInfo at the moment setDefaults runs, which is before the
		// constructor calls setLanguage with the loaded code.
		stringArraySettings[0] = new String[] {
			LocaleInfo.getString("C5"), LocaleInfo.getString("D5"), LocaleInfo.getString("E5"), LocaleInfo.getString("F5"), LocaleInfo.getString("G5"), LocaleInfo.getString("H5"), 
			LocaleInfo.getString("I5"), LocaleInfo.getString("J5"), LocaleInfo.getString("K5"), LocaleInfo.getString("L5"), LocaleInfo.getString("M5"), LocaleInfo.getString("N5"), 
			LocaleInfo.getString("O5"), LocaleInfo.getString("P5"), LocaleInfo.getString("Q5"), LocaleInfo.getString("R5"), LocaleInfo.getString("S5"), LocaleInfo.getString("T5"), 
			LocaleInfo.getString("U5"), LocaleInfo.getString("V5"), LocaleInfo.getString("W5"), LocaleInfo.getString("X5"), LocaleInfo.getString("Y5"), LocaleInfo.getString("Z5"), 
			LocaleInfo.getString("_6"), LocaleInfo.getString("06"), LocaleInfo.getString("16"), LocaleInfo.getString("26"), LocaleInfo.getString("36"), LocaleInfo.getString("46"), 
			LocaleInfo.getString("56"), LocaleInfo.getString("66"), LocaleInfo.getString("76"), LocaleInfo.getString("86"), LocaleInfo.getString("96"), LocaleInfo.getString("a6"), 
			LocaleInfo.getString("b6") };
		// One slot per group entry, all null at first; saving writes each null as an empty string.
		stringArraySettings[1] = new String[Groups.entries.length];
		
		boolSettings[22] = true;
		intSettings[32] = 500;
		intSettings[33] = 50;
		boolSettings[29] = true;
		boolSettings[47] = true;
		boolSettings[48] = true;
		boolSettings[49] = true;
		boolSettings[50] = true;
		boolSettings[51] = true;
		boolSettings[52] = true;
		boolSettings[53] = true;
		boolSettings[54] = true;
		boolSettings[55] = true;
		boolSettings[56] = false;
		boolSettings[57] = false;
		boolSettings[58] = false;
		boolSettings[63] = true;
		intSettings[34] = 80;
		stringSettings[21] = "";
		stringSettings[23] = "";
		stringSettings[25] = "";
		boolSettings[26] = true;
		boolSettings[28] = false;
		intSettings[36] = 0;
		boolSettings[30] = true;
		intSettings[37] = 0;
		intSettings[38] = 1;
		boolSettings[33] = true;
		stringSettings[26] = "ff00fe";
		boolSettings[37] = true;
		boolSettings[39] = false;
		boolSettings[40] = true;
		intSettings[39] = 30;
		boolSettings[41] = true;
		intSettings[40] = 0;
		intSettings[41] = 0;
		boolSettings[43] = false;
		intSettings[45] = 5;
		boolSettings[44] = true;
		boolSettings[45] = true;
		boolSettings[46] = false;
		boolSettings[64] = true;
		boolSettings[65] = true;
		boolSettings[66] = true;
		boolSettings[67] = true;
		boolSettings[68] = false;
	}

	private static void setDefaultSound()
	{
		stringSettings[5] = LocaleInfo.getString("a5");
	}

	private static void saveToRecordStore() throws Exception
	{
		try
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytesOut);
			dataOut.writeInt(1);
			dataOut.writeInt(boolSettings.length);
			for (int i = 0; i < boolSettings.length; i++)
			{
				dataOut.writeBoolean(boolSettings[i]);
			}
			dataOut.writeInt(2);
			dataOut.writeInt(intSettings.length);
			for (int i = 0; i < intSettings.length; i++)
			{
				dataOut.writeInt(intSettings[i]);
			}
			dataOut.writeInt(3);
			dataOut.writeInt(stringSettings.length);
			for (int i = 0; i < stringSettings.length; i++)
			{
				dataOut.writeUTF((stringSettings[i] != null) ? stringSettings[i] : "");
			}
			dataOut.writeInt(4);
			dataOut.writeInt(longSettings.length);
			for (int i = 0; i < longSettings.length; i++)
			{
				dataOut.writeLong(longSettings[i]);
			}
			dataOut.writeInt(5);
			dataOut.writeInt(stringArraySettings.length);
			for (int i = 0; i < stringArraySettings.length; i++)
			{
				if (stringArraySettings[i] != null)
				{
					dataOut.writeInt(stringArraySettings[i].length);
					for (int j = 0; j < stringArraySettings[i].length; j++)
					{
						dataOut.writeUTF((stringArraySettings[i][j] != null) ? stringArraySettings[i][j] : "");
					}
				}
				else
				{
					dataOut.writeInt(0);
				}
			}
			// The bytes are taken before the store is touched, so serialization finishes before
			// the old store is deleted.
			byte[] byteArray = bytesOut.toByteArray();
			dataOut.close();
			bytesOut.close();
			// The store is dropped and recreated so that the new blob is its only record, which a
			// fresh MIDP store gives ID 1, the ID the loader reads.
			RecordStore.deleteRecordStore("corepageroptions");
			RecordStore recordStore = RecordStore.openRecordStore("corepageroptions", true);
			try
			{
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
			finally
			{
				recordStore.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	private static void loadFromRecordStore()
	{
		DataInputStream dataIn = null;
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("corepageroptions", true);
			byte[] array = null;
			try
			{
				array = recordStore.getRecord(1);
				recordStore.closeRecordStore();
			}
			catch (InvalidRecordIDException ex)
			{
				// An empty store is dropped and recreated; the new store has no record either, so
				// nothing is read and the defaults stand.
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("corepageroptions");
				RecordStore freshStore = RecordStore.openRecordStore("corepageroptions", true);
				try
				{
					array = freshStore.getRecord(1);
				}
				catch (InvalidRecordIDException ex2)
				{
					freshStore.closeRecordStore();
				}
			}
			// A missing record becomes an empty array, so the read loop does not run at all.
			if (array == null)
			{
				array = new byte[0];
			}
			try
			{
				dataIn = new DataInputStream(new ByteArrayInputStream(array));
				// Sections: 1 booleans, 2 ints, 3 strings, 4 longs, 5 string arrays
				while (dataIn.available() > 0)
				{
					// A tag outside 1 to 5 matches no case and consumes only its own int, so the
					// next four bytes are read as a tag.
					switch (dataIn.readInt())
					{
						case 1:
							for (int j = dataIn.readInt(), i = 0; i < j; ++i)
							{
								final boolean readBoolean = dataIn.readBoolean();
								// Values past the array size are still read so the stream stays
								// aligned for the next section.
								if (i < boolSettings.length)
								{
									boolSettings[i] = readBoolean;
								}
							}
							break;
						case 2:
							for (int j = dataIn.readInt(), i = 0; i < j; ++i)
							{
								final int readInt = dataIn.readInt();
								if (i < intSettings.length)
								{
									intSettings[i] = readInt;
								}
							}
							break;
						case 3:
							for (int j = dataIn.readInt(), i = 0; i < j; ++i)
							{
								final String utf = dataIn.readUTF();
								if (i < stringSettings.length)
								{
									stringSettings[i] = utf;
								}
							}
							break;
						case 4:
							for (int j = dataIn.readInt(), i = 0; i < j; ++i)
							{
								final long readLong = dataIn.readLong();
								if (i < longSettings.length)
								{
									longSettings[i] = readLong;
								}
							}
							break;
						case 5:
							for (int j = dataIn.readInt(), i = 0; i < j; ++i)
							{
								final int n;
								// Each stored string array replaces the default one at its stored
								// length. For example, a stored host list of 10 names replaces the
								// default list completely.
								stringArraySettings[i] = new String[n = dataIn.readInt()];
								for (int k = 0; k < n; ++k)
								{
									final String utf2 = dataIn.readUTF();
									if (i < stringArraySettings.length)
									{
										stringArraySettings[i][k] = utf2;
									}
								}
							}
							break;
					}
				}
				dataIn.close();
			}
			catch (EOFException ex4)
			{
				// A truncated record ends the reading, and every value read before the cut stays
				// in place.
				if (dataIn != null)
				{
					dataIn.close();
				}
			}
			catch (NullPointerException ex3)
			{
			}
			// accountSlots holds three slots per value of intSettings[22], so that value must be
			// 0..2; for example 1 picks stringSettings[12], [22] and [23].
			account[0] = stringSettings[accountSlots[intSettings[22] * 3 + 0]];
			account[1] = stringSettings[accountSlots[intSettings[22] * 3 + 1]];
			account[2] = stringSettings[accountSlots[intSettings[22] * 3 + 2]];
		}
		catch (Exception ex2)
		{
			ex2.printStackTrace();
		}
		// After loading, if either boolSettings[2] or boolSettings[25] is true, intSettings[1] is
		// forced back to 0.
		if (boolSettings[2])
		{
			intSettings[1] = 0;
		}
		if (boolSettings[25])
		{
			intSettings[1] = 0;
		}
	}

	public static void save()
	{
		// Failures are reported through ErrorLog code 172 and a localized alert instead of being
		// thrown to the caller.
		try
		{
			saveToRecordStore();
		}
		catch (Exception ex2)
		{
			ErrorLog.log(new ErrorLog(172, 0, true));
			Alerts.show(LocaleInfo.getString("e6") + " " + LocaleInfo.getString("error_172"));
		}
		catch (Throwable ex)
		{
		}
	}

	public static int getColor(final int n)
	{
		// n is 1-based within the theme. For example, with intSettings[10] = 1 and n = 3, the
		// index is 1*8 + 3 - 1 = 10.
		return colors[intSettings[10] * 8 + n - 1];
	}

	public static int getSpecialColor(final int n)
	{
		// n is 1-based and shifted by intSettings[36]. For example, intSettings[36] = 0 and n = 1
		// read specialColors[0].
		return specialColors[intSettings[36] + n - 1];
	}

	public static int getExtraColor(final int n)
	{
		// Same scheme as getSpecialColor, over two entries, with the offset taken from
		// intSettings[37].
		return extraColors[intSettings[37] + n - 1];
	}

	// Five entries per client profile, the profile chosen by intSettings[38]
	public static byte[] getPacket(final int n)
	{
		// The table is rebuilt on every call. It has twelve rows of five entries. With the default
		// intSettings[38] = 1 and n = 2, the index is 1*5 + 2 - 1 = 6, the second entry of the
		// second row.
		return (new byte[][] {
			PacketTypes.clientCaps0, new byte[] { 8, 0, 3, 0 }, new byte[] { 0, 0, 0, 14 }, new byte[] { 0, 0, 0, 15 }, new byte[] { 0, 11 },
			PacketTypes.clientCaps1, new byte[] { 2, 0, 0, 11 }, new byte[] { -1, -1, 0, 17 }, new byte[] { 17, 0, -1, -1 }, new byte[] { 0, 11 },
			PacketTypes.clientCaps2, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 1, 0, 0 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 8 },
			PacketTypes.clientCaps3, new byte[] { -1, -1, -1, 127 }, new byte[] { 0, 9, 7, 2 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 10 },
			PacketTypes.clientCaps4, new byte[] { 59, 117, -84, 9 }, new byte[] { 59, -21, 83, 115 }, new byte[] { 59, -21, 82, 98 }, new byte[] { 0, 10 },
			PacketTypes.clientCaps5, new byte[] { -1, -1, -1, 66 }, new byte[] { 0, 1, 0, 0 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 11 },
			PacketTypes.clientCaps6, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 1, 0, 0 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 11 },
			PacketTypes.clientCaps7, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 1, 0, 0 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 10 },
			PacketTypes.clientCaps8, new byte[] { -1, -1, -1, -1 }, new byte[] { 0, 3, 8, 6 }, new byte[] { -1, -1, -1, -2 }, new byte[] { 0, 9 },
			PacketTypes.clientCaps9, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 8 },
			PacketTypes.clientCaps10, new byte[] { 59, -88, -37, -81 }, new byte[] { 59, -21, 83, 115 }, new byte[] { 59, -21, 82, 98 }, new byte[] { 0, 2 },
			PacketTypes.clientCaps11, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 11 } })[intSettings[38] * 5 + n - 1];
	}

	public static void startTask()
	{
		// Each call creates a new Startup and starts it, overwriting the previous reference held
		// in worker.
		worker = new Startup();
		worker.start();
	}

	// Keeps the configured file if it exists, else tries the known extensions
	private static void resolveSoundFile(final String baseName, final int slot)
	{
		Runtime.getRuntime().gc();
		// The name already stored in the slot takes priority over the extension search.
		if (StringUtil.resourceExists(stringSettings[slot]))
		{
			return;
		}
		// Extensions are tried in order, wav and then mp3. If neither exists, the slot keeps its
		// configured name.
		final String[] extensions = Resources.split("wav|mp3", '|');
		for (int i = 0; i < extensions.length; ++i)
		{
			final String fileName = baseName + extensions[i];
			if (StringUtil.resourceExists(fileName))
			{
				stringSettings[slot] = fileName;
				return;
			}
		}
	}
}

/*
 * Reads the usage history from a FeliCa card through Android's NfcF technology and turns each
 * 16-byte history block into one ICCardNfcF record. read connects, sends up to two read commands
 * of ten blocks each, checks the status byte, and passes each returned block to the byte-array
 * constructor. That constructor unpacks the terminal and process ids, date, balance and sequence
 * number, then picks a KindType. Records travel as Parcelables, and toString uses getKind, getTerm
 * and getProc to render them as Japanese text.
 */
package jp.teldera.app_barcodereader.model.iccard;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ICCardNfcF implements Parcelable
{

	/**
	 * Declaration order matters: getKind switches on the ordinal and the Parcel form stores the
	 * ordinal, so reordering the constants changes both.
	 */
	public static enum KindType
	{
		BUPPAN,
		BUS,
		JR,
		METRO
	}

	public static final Parcelable.Creator<ICCardNfcF> CREATOR = new Parcelable.Creator<ICCardNfcF>()
	{

		@Override
		public ICCardNfcF createFromParcel(final Parcel source)
		{
			return new ICCardNfcF(source);
		}

		@Override
		public ICCardNfcF[] newArray(final int size)
		{
			return new ICCardNfcF[size];
		}

	};

	public KindType kind; // 交通機関（0:物販, 1:バス, 2:JR, 3:公営/私鉄）
	public int remain;// 残額
	public int seqNo; // 通し番号
	// 利用履歴ごとに以下の情報が入る
	public int termId; // 端末種別
	public int procId; // 履歴ごとの処理
	public int year; // 日付
	public int month; // 日付
	public int day; // 日付
	/**
	 * Taken from the block's last byte without masking, so byte values from 0x80 up are stored as
	 * negative numbers.
	 */
	public int reasion;

	/**
	 * ICCard の読込み
	 * @param tag		Tag
	 * @return			読み込んだカード情報のリスト
	 */
	public static ArrayList<ICCardNfcF> read(final Tag tag)
	{
		final ArrayList<ICCardNfcF> list = new ArrayList<ICCardNfcF>();
		// A null tag yields null rather than an empty list, so callers must handle both results.
		if (tag == null)
		{
			return null;
		}
		final NfcF nfcf = NfcF.get(tag);
		try
		{
			nfcf.connect();
			// Two rounds of ten blocks: round i asks for blocks i*10 through i*10+9, so at most 20
			// records are read.
			for (int i = 0; i < 2; i++)
			{
				byte[] data;
				try (ByteArrayOutputStream bout = new ByteArrayOutputStream(100))
				{
					// Placeholder for the length byte, which is overwritten once the command is
					// complete.
					bout.write(0x00);
					bout.write(0x06);
					// The card ID is written as is, so the command length depends on its size.
					bout.write(tag.getId());
					bout.write(0x01);
					bout.write(0x0f);
					bout.write(0x09);
					bout.write(0x0a);
					for (int j = 0; j < 10; j++)
					{
						bout.write(0x80);
						bout.write(i * 0x0a + j);
					}
					data = bout.toByteArray();
					// The first byte must hold the whole command length; with an 8-byte ID that is
					// 2+8+4+20 = 34.
					data[0] = (byte) data.length;
					data = nfcf.transceive(data);
				}
				// レスポンスステータスフラグ1が0x00以外のときエラー
				if (data[10] != 0x00)
				{
					throw new RuntimeException("Felica error.");
				}

				// Byte 12 is the number of blocks returned, and block j starts at byte 13 + 16*j,
				// so the second block begins at byte 29.
				final int count = data[12];
				for (int j = 0; j < count; j++)
				{
					final ICCardNfcF nfcData = new ICCardNfcF(data, j * 0x10 + 0x0d);
					list.add(nfcData);
				}
				// 10未満なら全データ取得できたので、ループ終了
				if (count < 10)
				{
					break;
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// close runs on every path, including the null return, and a failure inside close is
			// only logged.
			try
			{
				nfcf.close();
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The field order here must match the Parcel constructor exactly, and kind is written as its
	 * ordinal.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeInt(termId);
		dest.writeInt(procId);
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeInt(kind.ordinal());
		dest.writeInt(remain);
		dest.writeInt(seqNo);
		dest.writeInt(reasion);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * parcelable 作成用 Constructor
	 * @param source	parcel
	 */
	private ICCardNfcF(final Parcel source)
	{
		termId = source.readInt();
		procId = source.readInt();
		year = source.readInt();
		month = source.readInt();
		day = source.readInt();
		// Turns the stored ordinal back into the enum, so both sides rely on KindType keeping the
		// same order.
		kind = KindType.values()[source.readInt()];
		remain = source.readInt();
		seqNo = source.readInt();
		reasion = source.readInt();
	}

	/**
	 * 作成
	 * @param data
	 * @param offset
	 */
	private ICCardNfcF(final byte[] data, final int offset)
	{
		termId = data[offset + 0x00] & 0xff;
		procId = data[offset + 0x01] & 0xff;

		// 日付
		final int date = toInt(data, offset, 0x04, 0x05);
		// The two date bytes are read big-endian and split into 7 bits of year, 4 bits of month
		// and 5 bits of day; for example, 0x3A21 gives year 29, month 1, day 1.
		year = (date >> 9) & 0x007f;
		month = (date >> 5) & 0x000f;
		day = date & 0x001f;

		// The sales test runs before the bus test. Only records that match neither fall through to
		// the byte-6 test, where a value below 0x80 counts as JR and anything else as METRO.
		if (isBuppan(procId))
		{
			kind = KindType.BUPPAN;
		}
		else if (isBus(procId))
		{
			kind = KindType.BUS;
		}
		else
		{
			kind = ((data[offset + 0x06] & 0xff) < 0x80) ? KindType.JR : KindType.METRO;
		}

		// The offsets are given high byte first, so the balance is stored little-endian: byte 0x0a
		// = 0x10 and byte 0x0b = 0x27 give 0x2710 = 10000.
		remain = toInt(data, offset, 0x0b, 0x0a);
		// The sequence number is three bytes read big-endian.
		seqNo = toInt(data, offset, 0x0c, 0x0d, 0x0e);
		reasion = data[offset + 0x0f];
	}

	/**
	 * Folds the bytes at baseOffset plus each offset into one int, in the order given, with the
	 * first byte most significant. Each byte is masked to 0..255 so that it adds no sign bits.
	 */
	private int toInt(final byte[] bytes, final int baseOffset, final int... offsets)
	{
		int value = 0;
		for (final int i : offsets)
		{
			value = (value << 8) + (0xff & bytes[baseOffset + i]);
		}
		return value;
	}

	@Override
	public String toString()
	{
		final int no = seqNo;
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		final Calendar cal = Calendar.getInstance();
		// Calendar months count from zero while the card month counts from one, and year is a
		// 7-bit count of years since 2000, so both are adjusted before printing.
		cal.set(year + 2000, month - 1, day);

		// getTerm and getProc return null for ids they do not list, and string concatenation
		// prints that as the text null.
		return no + "," + format.format(cal.getTime()) + "," + getTerm() + "," + getProc() + "," + getKind() + "," + "残：" + remain
				+ "円";
	}

	/**
	 * The case numbers follow the KindType declaration order; the null return is reached only if a
	 * constant is added to the enum.
	 */
	public String getKind()
	{
		switch (kind.ordinal())
		{
		case 0:// BUPPAN_
			return "物販";
		case 1:// BUS_
			return "バス";
		case 2:// JR_
			return "JR";
		case 3:// METRO_
			return "公営/私鉄";
		default:
			break;
		}
		return null;
	}

	public String getTerm()
	{
		// Maps the terminal byte to a Japanese label; any id not listed gives null.
		switch (termId)
		{
		case 0x03:
			return "精算機";
		case 0x04:
			return "携帯型端末";
		case 0x05:
			return "車載端末";
		case 0x07:
		case 0x08:
			return "券売機";
		case 0x09:
			return "入金機";
		case 0x12:
			return "券売機";
		case 0x13:
		case 0x14:
		case 0x15:
			return "券売機等";
		case 0x16:
			return "改札機";
		case 0x17:
			return "簡易改札機";
		case 0x18:
		case 0x19:
			return "窓口端末";
		case 0x1a:
			return "改札端末";
		case 0x1b:
			return "携帯電話";
		case 0x1c:
			return "乗継精算機";
		case 0x1d:
			return "連絡改札機";
		case 0x1f:
			return "簡易入金機";
		case 0x46:
		case 0x48:
			return "VIEW ALTTE";
		case 0xc7:
			return "物販端末";
		case 0xc8:
			return "自販機";
		default:
			break;
		}
		return null;
	}

	public String getProc()
	{
		switch (procId)
		{
		case 0x01:
			return "運賃支払(改札出場)";
		case 0x02:
			return "チャージ";
		case 0x03:
			return "磁気券購入";
		case 0x04:
			return "精算";
		case 0x05:
			return "入場精算";
		case 0x06:
			return "改札窓口処理";
		case 0x07:
			return "新規発行";
		case 0x08:
			return "窓口控除";
		case 0x0d:
		case 0x0f:
			return "バス";
		case 0x11:
			return "再発行処理";
		case 0x13:
			return "支払(新幹線利用)";
		case 0x14:
			return "入場時オートチャージ";
		case 0x15:
			return "出場時オートチャージ";
		case 0x1f:
			return "入金(バスチャージ)";
		case 0x23:
			return "バス路面電車企画券購入";
		case 0x46:
			return "物販";
		case 0x48:
			return "特典チャージ";
		case 0x49:
			return "レジ入金";
		case 0x4a:
			return "物販取消";
		case 0x4b:
			return "入場物販";
		case 0x84:
			return "他社精算";
		case 0x85:
			return "他社入場精算";
		case 0xc6:
			return "現金併用物販";
		case 0xcb:
			return "入場現金併用物販";
		default:
			break;
		}
		return null;
	}

	/**
	 * Proc がバスかどうか
	 * @param proc		Iccard のバスに関するプロセスID
	 * @return			true: バス関係プロシージャ　false以外
	 */
	public boolean isBus(final int proc)
	{
		// Used by the byte-array constructor after isBuppan has returned false; these four ids are
		// the ones that make a record BUS.
		switch (proc)
		{
		case 0x0d:
		case 0x0f:
		case 0x1f:
		case 0x23:
			return true;

		default:
			return false;
		}
	}

	/**
	 * プロシージャが物販かどうか
	 * @param proc	物販プロシージャID
	 * @return		true: 物販プロシージャ  それ以外はfalse
	 */
	public boolean isBuppan(final int proc)
	{
		switch (proc)
		{
		case 0x46:
		case 0x49:
		case 0x4a:
		case 0x4b:
		case 0xc6:
		case 0xcb:
			return true;

		default:
			return false;
		}
	}
}

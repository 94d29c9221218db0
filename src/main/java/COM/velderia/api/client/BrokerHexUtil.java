package COM.velderia.api.client;

import java.util.HexFormat;

/**
 * Hex text for the byte parts of an XA transaction id, as carried in the external
 * transaction id <code>formatId:hex:hex</code>.
 */
class BrokerHexUtil
{
	static String convert(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}

	static byte[] convert(String hex)
	{
		return HexFormat.of().parseHex(hex);
	}
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a language file: UTF-8 lines of the form "<id>=<text>", split at the first '='. Lines
 * without a number before the '=' are skipped.
 */
public final class TextLoader
{
	/**
	 * Returns count texts, text id at index id - first. Ids missing from the file, or a missing
	 * file, give "".
	 */
	public static String[] load(String file, int first, int count)
	{
		String[] texts = new String[count];
		for (int i = 0; i < count; i++)
			texts[i] = "";
		String data = read(file);
		int start = 0;
		// a byte order mark is skipped
		if (data.startsWith("\uFEFF"))
			start = 1;
		while (start < data.length())
		{
			int end = data.indexOf('\n', start);
			if (end < 0)
				end = data.length();
			int split = data.indexOf('=', start);
			// The '=' must lie on this line with something before it, because indexOf searches on
			// past the line end.
			if ((split > start) && (split < end))
				try
				{
					// A repeated id keeps the text of its last line; ids outside first to first +
					// count - 1 are dropped.
					int id = Integer.parseInt(data.substring(start, split).trim()) - first;
					int last = end;
					// Drops the '\r' of a CRLF line end; any later '=' signs stay in the text.
					if ((last > split) && (data.charAt(last - 1) == '\r'))
						last--;
					if ((id >= 0) && (id < count))
						texts[id] = data.substring(split + 1, last);
				} catch (NumberFormatException e)
				{
				}
			start = end + 1;
		}
		return texts;
	}

	/**
	 * The whole UTF-8 resource as text, or "" when it is missing or can't be read.
	 */
	public static String read(String file)
	{
		try
		{
			InputStream in = TextLoader.class.getResourceAsStream(file);
			if (in == null)
				return "";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}
}

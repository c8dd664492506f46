package com.lannedor.game;

import com.badlogic.gdx.utils.Base64Coder;

public class StringDecoder {
	
	public static String decode(String string, boolean maskFilter)
	{
		if (isEncoded(string))
		{
			string = stripPrefix(string);
			string = Base64Coder.decodeString(string);
			
			if (maskFilter)
				string = unmaskChars(string);
		}
		
		return string;		
	}
		
	public static boolean isEncoded(String string)
	{
		// Must be strictly longer than the prefix, so a string that is only the prefix is left
		// unchanged.
		if (string.length() > "[GICHPICH/)".length())
		{
			return (string.substring(0, "[GICHPICH/)".length()).equals("[GICHPICH/)"));			
		}
		return false;
	}
	
	public static String stripPrefix(String string)
	{
		return string.substring("[GICHPICH/)".length());
	}
        
    /**
     * Empty input throws on chars[0]. Input characters that land on a shift of 0 are dropped, so
     * the output can be shorter than the input.
     */
    public static String unmaskChars(String s)
    {    	
    	// NOTES:
    	// The first character sets the shifting sequence and is copied unchanged

    	// Convert to string to char[]
    	char[] chars = s.toCharArray();
    	char[] copy = new char[chars.length];
    	
    	// Generate start value and count copy
    	int start = (chars[0] % 3) + 1;
    	int shift = start;
    	int i2 = 0;
    	
    	// Loop through chars
    	for (int i=0; i < chars.length; i++)
    	{
    		// Check if we moved 3 spaces
    		if (shift == 0)
    		{
    			// Increase start value
    			start++;
    			
    			// Wrap start value
    			if (start > 3)
    			{
    				// Wrapping to 0 makes the next character also meet a shift of 0, so two
    				// characters in a row are dropped.
    				start = 0;
    			}
    			
    			// Set shift equalling 0/start
    			shift = start;    			
    		}
    		// Otherwise we shift by -1, NOTE: if shift is 0, this is skipped
    		else
    		{
    			// Add characters together in the copy
    			if (i == 0)
    			{
    				// Index 0 always takes this branch because start is 1 to 3.
    				copy[i2] = chars[i];
    				i2++;
    			}
    			else
    			{
    				copy[i2] = (char) (chars[i] + shift);
    				i2++;
    			}
    			shift--;
    		}
    	}
    	
    	// Return unmasked string
    	return new String(copy, 0, i2);    	
    }

}

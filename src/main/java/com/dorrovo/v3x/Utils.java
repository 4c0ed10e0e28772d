package com.dorrovo.v3x;

public class Utils {
	
	public static String unescapeJava(String escaped) {
		if (escaped == null)
			return null;
		
		StringBuilder sb = new StringBuilder(escaped.length());
		for (int i = 0; i < escaped.length(); i++) {
			char ch = escaped.charAt(i);
			// Defaults to a backslash so that a lone trailing backslash falls into the backslash
			// case and is kept: "ab\" stays "ab\".
			char next = '\\';
			
			if (ch == '\\') {
				
				if(i != escaped.length() - 1){
					next = escaped.charAt(i+1);
					
					// octal escape with up to three digits
					if (next >= '0' && next <= '7') {
						// Reads up to three octal digits, so "\101" gives code "101", which is 65
						// in octal, which is 'A'.
						String code = "" + next;
						i++;
						if (i < escaped.length() - 1
								&& escaped.charAt(i + 1) >= '0'
								&& escaped.charAt(i + 1) <= '7') {
							
							code += escaped.charAt(i + 1);
							i++;
							if (i < escaped.length() - 1
									&& escaped.charAt(i + 1) >= '0'
									&& escaped.charAt(i + 1) <= '7') {
								code += escaped.charAt(i + 1);
								i++;
							}
						}
						sb.append((char) Integer.parseInt(code, 8));
						continue;
					}
				}
				switch (next) {
					case '\'':
						ch = '\'';
						i++;
						break;
					case '"':
						ch = '"';
						i++;
						break;
					case '\\':
						ch = '\\';
						i++;
						break;
					case 'b':
						ch = '\b';
						i++;
						break;
					case 'f':
						ch = '\f';
						i++;
						break;
					case 'n':
						ch = '\n';
						i++;
						break;
					case 'r':
						ch = '\r';
						i++;
						break;
					case 't':
						ch = '\t';
						i++;
						break;
					case 'u':
						if (i < escaped.length() - 5) {
							char c1 = escaped.charAt(i+2);
							char c2 = escaped.charAt(i+3);
							char c3 = escaped.charAt(i+4);
							char c4 = escaped.charAt(i+5);
							String text = "" + c1 + c2 + c3 + c4;
							
							sb.append(Character.toChars(Integer.parseInt(text, 16)));
						    i += 5;
						    continue;
						}
						ch = 'u';
						i++;
						break;

					default:
						// unknown escape: the following character is skipped
						i++;
						// ch is still the backslash, so "\q" becomes "\".
						break;
				}
			}
			sb.append(ch);
		}
		
		return sb.toString();
	}
}

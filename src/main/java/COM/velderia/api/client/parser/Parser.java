/*
 * Drives a table-driven LR parse: parse reads tokens from a ParserLexer, looks up shift, reduce
 * and goto entries in the ParserTables given to setTables, and keeps parallel state and value
 * stacks. Each reduction goes to the tables' reduceActions, whose return code can accept, abort or
 * steer error handling. Syntax errors go through error, which counts them, tracks the highest
 * severity and forwards to a ParserError callback or stderr; recovery then pops to a state that
 * can shift the error token. setTables must be called before parse or any token-name lookup.
 * Static parseNumber helpers classify numeric literal text as 32-bit, 64-bit or floating values.
 */
package COM.velderia.api.client.parser;

import COM.velderia.api.client.BrokerDoubleHolder;
import COM.velderia.api.client.BrokerIntHolder;
import COM.velderia.api.client.BrokerLongHolder;

public class Parser {

	/**
	 * Severity codes for error; parse returns the highest one recorded, so a result of OK (0)
	 * means nothing above OK was reported.
	 */
	public static final int         OK                      = 0 ;
	public static final int         WARNING                 = 21 ;
	public static final int         SERIOUS                 = 22 ;
	public static final int         SYNTAX                  = 23 ;
	public static final int         FATAL                   = 24 ;

	/**
	 * Static, so it is shared by every Parser instance; when true, parse prints each state, shift,
	 * reduce and pop to System.out.
	 */
	static private boolean DebugFlag = false;
	/**
	 * Token number of the error pseudo-token: recovery accepts a state only if the packed table
	 * entry at actx+1 is marked valid for this token.
	 */
	static private final int ERRORTOK = 1;
	/**
	 * Means no lookahead is held, so parse must call the lexer before the next table lookup that
	 * needs a token.
	 */
	static private final short NOTOK = (short)-1;

	private ParserTables tables = null;
	/**
	 * Only stored and returned by setRock and getRock; parse never reads it.
	 */
	private Object rock = null;
	private ParserError errorfunc;
	/**
	 * When set, receives each value that parse discards from the value stack during error recovery
	 * or when it returns early.
	 */
	private ParserKill killval = null;
	/**
	 * 0 in normal parsing; recovery sets it to ERROR (3) and each shift lowers it by one, so three
	 * tokens must be shifted before another syntax error is reported.
	 */
	private int errorstate = 0;
	private int nerrors = 0;
	/**
	 * Only rises, through error, setMaxSeverity or parse itself; parse never resets it, so a
	 * second parse starts from the previous run's level.
	 */
	private int maxSeverity = 0;

	//
	// These are the return values of reduceActions (also carried
	// by the ParserBreak thrown from the static helpers below).
	//

	static private final int ACCEPT =1;
	static private final int ABORT  =2;
	static private final int ERROR  =3;
	static private final int CLEARIN=4;
	static private final int ERROROK=5;
	static private final int CLINEROK=6;
	static private final int CLINERR=7;

    /**
     * Success codes returned by parseNumber; failures are negative.
     */
    public static final int       NUM_32 = 1;
    public static final int       NUM_64 = 2;
    public static final int       NUM_FLOAT = 3;
    public static final byte      BYTE_MAX = -1;
    public static final byte      BYTE_MIN = 0;
    public static final short     SHORT_MAX = 32767;
    public static final short     SHORT_MIN = -32768;
    public static final int       INT_MAX = 2147483647;
    public static final int       INT_MIN = -2147483647-1;
    public static final double    FLOAT_MAX = 3.40282346638528860e+38f;
    public static final double    FLOAT_MIN = 1.17549435082228750e-38f;
    public static final double    DOUBLE_MAX =   1.79769313486231570e+308;
    public static final double    DOUBLE_MIN =   2.22507385850720140e-308;
    public static final long      LONGLONG_MAX = 9223372036854775807L;
    public static final long      LONGLONG_MIN = (-9223372036854775807L-1);

	public Parser() {
		this.errorfunc = null;
	}


	/**
	 * Returns the old value so a caller can restore it afterwards.
	 */
	static public boolean setDebug(boolean value) {
		boolean oldval = DebugFlag;
		DebugFlag = value;
		return oldval;
	}


	/**
	 * Every call counts, even with severity OK, and maxSeverity only grows: a WARNING followed by
	 * a SYNTAX error leaves nerrors 2 and maxSeverity 23.
	 */
	public void error(int severity, String msg){
		int tsev = severity;
		if (tsev > maxSeverity) {
			maxSeverity=tsev;
		}
		nerrors++;

		String name;
		switch(severity) {
			case OK:           name = "";                  break;
			case WARNING:      name = "*** Warning:";      break;
			case SERIOUS:      name = "*** Error:" ;       break;
			case SYNTAX:       name = "*** Syntax error:"; break;
			case FATAL:        name = "*** Fatal error:";  break;
			// Unknown codes are still counted and can still raise maxSeverity if they are
			// numerically larger.
			default:           name = "*** unknown error:";break;
		}

		errorGuts(severity,name,msg);
	}


	private void errorGuts(int severity, String severityname, String msg) {

		// A registered callback replaces the stderr output entirely.
		if (errorfunc != null)
			errorfunc.parserError(this,severity,severityname,msg);

		else System.err.println(severityname + "  " + msg);
	}



	/**
	 * Passes the handler each table name that is not quoted, not a $ name, not a set name and not
	 * "error", with any "tok" prefix removed and letter case swapped. For example, "tokWhile" at
	 * index 5 is reported as "wHILE" with index 5. The rock argument goes to the handler; the
	 * field of the same name is not used.
	 */
	public void enumerateReservedWords(ParserEnumHandler handler, Object rock) {
		int nnames = tables.num_tokens;
		String[] names = tables.names;
		for (int i=0; i<nnames; i++) {
			String name = names[i];
			int nameOffset = 0;

			switch(name.charAt(0)) {
				case '\'':
				case '"':
				case '$':
					continue;
				case 't':
					if (name.startsWith("tok")) {
						nameOffset = 3;
					}
					break;
				case 's':
					if (name.startsWith("set")) {
						continue;
					}
					break;
				case 'e':
					if (name.equals("error")) {
						continue;
					}
					break;
			}

			/* swap the case of each letter.  */
			int len = name.length();
			// The copy starts after the stripped prefix, so the buffer is shorter by nameOffset
			// characters.
			char[] buf = new char[len-nameOffset];
			name.getChars(nameOffset,len,buf,0);

			for (int j=0; j<buf.length; j++) {
				if (Character.isUpperCase(buf[j]))
					buf[j] = Character.toLowerCase(buf[j]);
				else
					if (Character.isLowerCase(buf[j]))
							buf[j] = Character.toUpperCase(buf[j]);
			}

			handler.parserEnumHandler(rock,String.copyValueOf(buf),i);
		}
	}


	/**
	 * Tries an exact match first, then a quoted entry whose inside equals the name: "+" matches
	 * the entry "'+'" because 1 equals 3-2 and the region from index 1 matches. Returns 0 if
	 * nothing matches.
	 */
	public int tokenNumberFromName(String name) {
		int nmlen = name.length();
		int nnames = tables.num_tokens;
		String[] names = tables.names;
		for (int i=0; i<nnames; i++) {
			String tnm = names[i];

			if (name.equals(tnm))
				return i;

			if ((tnm.charAt(0)=='\'' || tnm.charAt(0)=='"') &&
				nmlen == tnm.length()-2 &&
				name.regionMatches(0,tnm,1,nmlen))

					return i;
		}
		return 0;
	}

	/**
	 * A pending token of -1 (NOTOK) prints as "--"; a number outside the known symbols prints as
	 * "#n".
	 */
	private void debugstate(ParserTables desc, int state, int pendtok, int errorstate) {
		if (pendtok == -1)
			System.out.print("("+state+",--)");
		else if (pendtok >= 0 && pendtok < desc.num_tokens + desc.num_nt)
				System.out.print("("+state+","+ desc.names[pendtok] +")");
		else System.out.print("("+state+",#"+pendtok+")");
		if (errorstate != 0) System.out.print("  {err:"+errorstate+"}");
		System.out.flush();
	}

	private void debugshift(ParserTables desc, int tact) {
		System.out.println(":   shift to state "+ tact);
		System.out.flush();
	}

	/**
	 * Lists the rule's right-hand symbols when the tables carry rhs data; otherwise only the
	 * left-hand name is shown.
	 */
	private void debugreduce(ParserTables desc, int rule, int revealedstate, int newstate) {
		System.out.println(":   reduce   "+revealedstate+"->"+newstate);
		if (desc.rhs != null) {
			System.out.print("\t\tuse rule "+rule+",  "+desc.names[desc.lhs[rule]]+"  :");
			for (int i = 0; i < desc.rhssz[rule]; i++)
				System.out.print("  " + desc.names[desc.rhs[desc.rhsx[rule] + i]]);
		} else System.out.print("\t\trule "+rule+" produces non-terminal:  "+desc.names[desc.lhs[rule]]);
		
		System.out.println("");
		System.out.flush();
	}

	private void debugflush(ParserTables desc, int state) {
		System.out.println("\t\tpop state " + state);
		System.out.flush();
	}

	private void debugnewline() {
		System.out.println("");
		System.out.flush();
	}

	/**
	 * Runs until tstate reaches final_state, a reduce action returns ACCEPT or ABORT, or recovery
	 * finds no state that accepts the error token, and in each case returns maxSeverity.
	 */
	public int parse(ParserLexer lexer, Object lexrock) {
		ParserTables desc = tables;
		// Both stacks start at 500 entries and grow by 500 whenever they fill.
		int nstelts = 500;

		int StateStack[] = new int[nstelts];
		int ssindex = -1, ssend=nstelts-1;
		Object ValueStack[] = new Object[nstelts];
		int vsindex = -1;
		Object pendval = null;
		// tval is the value pushed with the next state; the start state gets an empty element from
		// newelt.
		Object tval = desc.newelt();

		short pendtok = NOTOK;
		int tstate = 0;



		// Each pass first pushes tstate and tval, so the two stacks move in step and hold one
		// entry per state; shifts and gotos only set tstate and tval and loop back to push them.
		while (tstate != desc.final_state) {
			boolean ooops = false;
			ssindex++; vsindex++;

			// Growth starts when the top reaches the last slot, which therefore stays free; a
			// zero-length rule reads its base one past the top. At 500 entries, index 499 triggers
			// growth to 1000.
			if (ssindex >= ssend) {
				nstelts += 500;
				ssend = nstelts - 1;
				StateStack = realloc(StateStack,nstelts);
				ValueStack = realloc(ValueStack,nstelts);
			}

			StateStack[ssindex] = tstate;
			ValueStack[vsindex] = tval;

			// Get an action number for tstate & pendtok

			int x = desc.actx[tstate];
			int tact;
	
			// A state flagged in actx has a single default reduction, so no lookahead is read and
			// the lexer is not called.
			if (x == desc.defflag) {
				tact = desc.defred[tstate];
				if (DebugFlag) debugstate(desc,tstate,pendtok,errorstate);

			} else {
				// Only calls the lexer when no token is pending, giving it a fresh element to fill
				// with the token's value.
				if (pendtok == NOTOK) {
					pendval = desc.newelt();
					pendtok = lexer.yylex(lexrock,pendval);
				}

				if (DebugFlag) debugstate(desc,tstate,pendtok,errorstate);

				// Packed table lookup: the entry at actx[state]+token belongs to this state only
				// if valid[] holds that token. For example, actx 40 and token 7 give index 47; if
				// valid[47] is 7, table[47] is the action, otherwise the state's default reduction
				// applies.
				x += pendtok;
				if (x < 0 || x > desc.table_max || desc.valid[x] != pendtok)
					tact = desc.defred[tstate];

				else {
					tact = desc.table[x];
					// A positive entry is the target state of a shift; the pending token's value
					// becomes tval and the lookahead is consumed.
					if (tact > 0) { // SHIFT action
						// shift the token
						if (errorstate > 0) errorstate--;
		
						tstate = tact;
						tval = pendval;
						if (DebugFlag) debugshift(desc,tact);

						pendtok = NOTOK;
						continue;
					}

					// Reductions are stored as negative rule numbers and 0 means use the default;
					// after this, a non-positive tact falls through to the syntax error handling
					// below.
					if (tact == 0) tact = desc.defred[tstate];

					else if (tact != desc.defflag) tact = -tact;
				}
			}

			if (tact > 0) { // Do a REDUCE action
				// The rule's rlen values sit on top of the value stack starting at base
				// vsindex-(rlen-1). With rlen 3 and vsindex 10, base is 8; after popping 3,
				// vsindex is 7, and the next pass pushes the result into slot 8.
				int rlen = desc.rhssz[tact];
				tval = ValueStack[vsindex - (rlen-1)];

				// reduceActions(rule#, reductionValue,base,
				//               ValueStack, top, parser);

				x = desc.actions.reduceActions(tact, tval,vsindex-(rlen-1),ValueStack,vsindex,this);

				// Re-read after the action, because the action writes the reduced value into
				// ValueStack[base].
				tval = ValueStack[vsindex - (rlen-1)];

				switch (x) {
					// ACCEPT and ABORT end the parse at once, passing every value still on the
					// stack to killval.
					case ACCEPT:    pop(ValueStack,vsindex);   return maxSeverity;
					case ABORT:     pop(ValueStack,vsindex);   return maxSeverity;
					// ERROR skips the pop and goto and goes straight to recovery, without printing
					// a syntax error message.
					case ERROR:     ooops = true; break;
					case CLEARIN:   pendtok = NOTOK; break;
					case ERROROK:   errorstate = 0; break;
					case CLINEROK:  pendtok = NOTOK; errorstate =   0; break;
					case CLINERR:   pendtok = NOTOK; ooops = true; break;
				}

				if (!ooops) {
					// The popped values go to no killValue call, because the reduction has
					// consumed them.
					vsindex -= rlen;     // pop the actual values (no kill code)
					ssindex -= rlen;

					// push the lhs onto the stacks

					if (ssindex < 0) {
						error(FATAL,"Stack underflow");
						maxSeverity = FATAL;
						return maxSeverity;
					}
					// Nonterminals are numbered after the tokens, so subtracting num_tokens
					// indexes nextx and defnext. The goto entry is valid only if valid[] holds the
					// state revealed under the popped values.
					int lhs = desc.lhs[tact] - desc.num_tokens;
					x = desc.nextx[lhs];

					if (x == desc.defflag) {
						tstate = desc.defnext[lhs];
					} else {
						x += StateStack[ssindex];
						if (x < 0 || x > desc.table_max || desc.valid[x] != StateStack[ssindex])
								tstate =  desc.defnext[lhs];

						else
								tstate = desc.table[x];
					}

					if (DebugFlag) debugreduce(desc,tact,StateStack[ssindex],tstate);
					continue;
				}
			}

			// Reaching here without ooops means the table had no action for the lookahead.
			if (!ooops) {
				// Still in recovery with no token shifted since: end of input (token 0) ends the
				// parse; otherwise the token is dropped and the top entry is popped only so the
				// next pass pushes it again, retrying the same state with the next token.
				if (errorstate == ERROR) {
					if (pendtok == 0) {
						pop(ValueStack,vsindex);
						return maxSeverity;
					}

					pendtok = NOTOK;
					tstate = StateStack[ssindex];
					ssindex--; tval = ValueStack[vsindex]; vsindex--;

					if (DebugFlag) debugnewline();
					continue;
				}
				// Reported only when not recovering, so errorstate 1 or 2 silently suppresses
				// further messages.
				if (errorstate == 0) error(SYNTAX,"Syntax error");
			}
			// Any syntax failure lifts the result to at least SERIOUS.
			if (maxSeverity < SERIOUS) maxSeverity = SERIOUS;

			// ERROR RECOVERY

			while (ssindex >= 0) {
				x = desc.actx[StateStack[ssindex]];
				if (x != desc.defflag && ++x >= 0 && x <= desc.table_max && desc.valid[x] == ERRORTOK)
					break;
				if (DebugFlag) debugflush(desc,StateStack[ssindex]);
				ssindex--;
				if (killval != null)
					killval.killValue(this,ValueStack[vsindex]);
				vsindex--;
			}

			// No state on the stack can shift the error token, so the parse gives up.
			if (ssindex < 0) {
				pop(ValueStack,vsindex);
				return maxSeverity;
			}

			// Shifts the error token into the state found, with the error state set to its full
			// count of three.
			tstate = desc.table[x];
			errorstate = ERROR;
		}
		// Reached through final_state; values still on the stack are not passed to killval here.
		return(maxSeverity);
	}


	/**
	 * Hands values from vsindex down to index 0 to killval, top first.
	 */
	private void pop(Object[] ValueStack, int vsindex) {
		if (killval != null) {
			while (vsindex >= 0) {
				killval.killValue(this,ValueStack[vsindex]);
				vsindex--;
			}
		}
	}

	/**
	 * Returns the same array when it is already long enough; otherwise copies it into a new array
	 * of length len.
	 */
	private int[] realloc(int[] arr,int len) {
		if (len <= 0) return arr;
		if (arr == null) return new int[len];
		if (arr.length >= len) return arr;

		int[] newarr = new int[len];
		System.arraycopy(arr,0,newarr,0,arr.length);
		return newarr;
	}

	private Object[] realloc(Object[] arr,int len) {
		if (len <= 0) return arr;

		if (arr == null) return new Object[len];
		if (arr.length >= len) return arr;
		Object[] newarr = new Object[len];
		System.arraycopy(arr,0,newarr,0,arr.length);
		return newarr;
	}

	public void setRock(Object r) {
		rock = r;
	}

	public Object getRock() {
		return rock;
	};

	public void setErrorFunc(ParserError err) {
		errorfunc = err;
	};

	public int getErrorState() {
		return errorstate;
	};

	public void setKillVal(ParserKill kv) {
		killval = kv;
	}


	public ParserKill getKillVal() {
		return killval;
	};


	public void setMaxSeverity(int s) {
		maxSeverity = s;
	};
	public int getMaxSeverity() {
		return maxSeverity;
	};


	public void setNErrors(int n) {
		nerrors = n;
	};
	public int getNErrors() {
		return nerrors;
	};


	public String[] getTokenNames() {
		return tables.names;
	}

	public int getNTokens() {
		return tables.num_tokens;
	}

	public void setTables(ParserTables t) {
		tables = t;
	}


	/**
	 * -1 maps to 0, numbers up to max_user_token go through the translate table, and any other
	 * number maps to num_tokens+num_nt, one past the last symbol, which debugstate prints as "#n".
	 */
	public int translateTokenNumber(int x) {
		if (x == -1) return 0;
		if (x >= 0 && x <= tables.max_user_token)
			return tables.translate[x];
		else return tables.num_tokens + tables.num_nt;
	}

	/**
	 * Each helper always throws a ParserBreak that carries its code, so none of them returns
	 * normally; OK carries 0.
	 */
	public static void OK() { throw new ParserBreak(OK); }
	public static void ACCEPT() { throw new ParserBreak(ACCEPT); }
	public static void ABORT() { throw new ParserBreak(ABORT); }
	public static void ERROR() { throw new ParserBreak(ERROR); }
	public static void CLEARIN() { throw new ParserBreak(CLEARIN); }
	public static void ERROROK() { throw new ParserBreak(ERROROK); }
	public static void CLINEROK() { throw new ParserBreak(CLINEROK); }
	public static void CLINERR() { throw new ParserBreak(CLINERR); }


    /**
     * Wraps ClassNotFoundException in an Error, so callers need no checked exception handling.
     */
    protected Class makeClass(String className) {
    try {
        return Class.forName(className);
        }
    catch (ClassNotFoundException ex) {
        throw new Error(ex.toString());
        }
    }


    /**
     * Returns NUM_32, NUM_64 or NUM_FLOAT and fills integral64 or floating; failures are -1 null
     * string, -2 no digits, -3 letter after an integer, -4 unparsable float, -5 letter or digit
     * after a float, -6 infinite, -7 NaN or subnormal, -9 bad octal or hex digit, -10 overflow.
     * extent receives the count of characters consumed on every path except the null check; neg
     * negates the result.
     */
    public static int parseNumber(String string, 
                                                int offset, 
                                                BrokerLongHolder   integral64, 
                                                BrokerDoubleHolder floating, 
                                                BrokerIntHolder    extent, 
                                                boolean neg) {
       int index = offset;
       boolean floating_point = false;
       boolean isLong = false;
       boolean overflow = false;
       int base = 10;
       long n = 0;
       if (string == null) {
              return -1;
       }
       int length = string.length();

       char c = getChar(string,index,length);
       char c1 = getChar(string,index + 1,length);

       // Only a lowercase "0x" selects hex, and a sign is only recognised when there is no such
       // prefix.
       if (c == '0' && c1 == 'x') {
              base = 16;
       } else 
              {
              if (c == '-' || c == '+') {
                     neg = (c == '-');
                     c = getChar(string,++index,length);
              } else {
                     // Without a sign, a pre-scan of the digits chooses the form: a leading '0'
                     // means octal; a following '.', 'E', 'e', 'F' or 'f' means decimal floating
                     // point; 'L' or 'l' marks a long; any other letter fails with -3.
                     int scanIndex = index;
                     char scanChar = getChar(string,scanIndex,length);
                     if (scanChar == '0') {
                            base = 8;
                     }

                     while (scanChar != '\0' ) {
                            if (scanChar == '.' || scanChar == 'E' || 
                                   scanChar == 'e' || scanChar == 'F' || scanChar == 'f') {
                                   floating_point = true;
                                   base = 10;
                                   break;

                            } else if (scanChar == 'l' || scanChar == 'L') {
                                   isLong = true;
                                   break;

                            } else if (Character.isDigit(scanChar)) {
                                   scanIndex++;
                                   scanChar = getChar(string,scanIndex,length);
                            } else if (Character.isLetter(scanChar)) {
                                   extent.value = scanIndex - offset;
                                   return -3;
                            } else {
                                   break;
                            }
                     }
                     // A lone "0" (nothing after it) is read as decimal.
                     if (c1 == '\0' && base == 8) {
                            base = 10;
                     }
              }
              }

              if (c == '\0') {

                     extent.value = index - offset;
                     return -2;
              }

              if (c == '.') {
                     floating_point = true;
              }

              if (!floating_point && base == 10) {
                     while (c != '\0' && !overflow) {
                            if (c == '.' || c == 'E' || c == 'e' || c == 'F' || c == 'f') {
                                   floating_point = true;
                                   break;
                            }
                            if (Character.isDigit(c)) {
                                   // Once n exceeds Long.MAX_VALUE/10, it becomes -1 as an
                                   // overflow marker; the multiply and add can also wrap negative,
                                   // and either case stops the loop.
                                   n = (n > Long.MAX_VALUE / 10) ? -1 : n * 10 + (c - '0');
                                   c = getChar(string,++index,length);
                                   if (n < 0) {
                                          overflow = true;
                                   }
                            } else {
                                   break;
                            }
                     }
              } else if (!floating_point && base != 10) {
                     int bits = 0;
                     // Skips the leading '0', and for hex also the 'x'; "0x" with nothing after
                     // fails with -2.
                     c = getChar(string,++index,length);
                     if (base == 16) {
                            c = getChar(string,++index,length);
                            if (c == '\0') {
                                   extent.value = index - offset;
                                   return -2;
                            }
                     }
                     while (c != '\0' && c == '0') { // ignore leading zeros
                            c = getChar(string, ++index, length);
                     }
                     // bits counts significant bits so that more than 64 fails. The first octal
                     // digit adds 1, 2 or 3 bits by its value, so 22 octal digits starting with 1
                     // give 1+21*3 = 64 and fit; hex adds 4 per digit, so a 17th digit gives 68.
                     // "0x1F" gives 31 with 8 bits.
                     while (c != '\0' && bits <= 64) {
                            if (Character.isDigit(c)) {
                                   if (base == 8) {
                                          if (c > '7') {
                                                 extent.value = index - offset;
                                                 return -9;
                                          }
                                          n = n << 3;
                                   } else {
                                          n = n << 4;
                                   }
                                   n = n + (c - '0');
                            } else if (base == 16 && isHexDigit(c)) {
                                   n *= base;
                                   n += (Character.toLowerCase(c) - 'a' + 10);
                            } else if (c == 'l' || c == 'L') {
                                   isLong = true;
                                   break;
                            } else if (Character.isLetter(c)) {
                                   extent.value = index - offset;
                                   return -9;
                            } else {
                                   break;
                            }
                            if (base == 16) {
                                   bits += 4;
                            } else if (bits == 0) {
                                   if (c == '1') {
                                          bits += 1;
                                   } else if (c <= '3') {
                                          bits += 2;
                                   } else {
                                          bits += 3;
                                   }
                            } else {
                                   bits += 3;
                            }
                            c = getChar(string,++index,length);
                     }
                     if (bits > 64) {
                            extent.value = index - offset;
                            return -10;
                     }
              }

              if (!floating_point) {
                     if (c != '\0' && Character.isLetter(c)) {
                            if (c == 'l' || c == 'L') {
                                   c = getChar(string,++index,length);
                            } else {
                                   extent.value = index - offset;
                                   return -3;
                            }
                     }

                     extent.value = index - offset;
                     // The only wrapped value accepted is exactly Long.MIN_VALUE with neg set.
                     if (overflow && n == Long.MIN_VALUE && neg) {
                            integral64.value = n;
                     } else if (overflow) {
                            return -10;
                     } else if (neg) {
                            integral64.value = -n;
                     } else {
                            integral64.value = n;
                     }
             }

        if (!floating_point) {
                     // sign-extend a non-decimal value that fits in 32 bits with the high bit set
                     if (!isLong && base != 10 && ((integral64.value & ~0xffffffffL) == 0) && ((integral64.value & 0x80000000L) != 0)) {
                            integral64.value |= 0xffffffff00000000L;
                     }

                     // Without an L suffix the value must fit an int, so decimal "3000000000"
                     // returns -10.
                     if (!isLong && (integral64.value < Integer.MIN_VALUE || integral64.value > Integer.MAX_VALUE)) {
                            return -10;
                     }

                     if (isLong) {
                            return NUM_64;
                     } else {
                            return NUM_32;
                     }
              } else {
                     BrokerIntHolder end = new BrokerIntHolder();
                     // The float is reparsed from offset, including any sign; end receives the
                     // index just past the text used.
                     double d = parseDouble(string,offset,end,neg);
                     index = end.value;
                     if (index ==offset) {
                            extent.value = 0;
                            return -4;
                     }
                     extent.value = index - offset;
                     c = getChar(string,index,length);
                     if (c != '\0' && (Character.isLetter(c) || Character.isDigit(c))) {
                            return -5;
                     }
                     if (Double.isInfinite(d)) {
                            return -6;
                     }

                     if (Double.isNaN(d)) {
                            return -7;
                     }
                     floating.value = d;
                     return NUM_FLOAT;
              }
    }

    private static boolean isHexDigit(char c) {
              if (c >= '0' && c <= '9') {
                            return true;
              }
              if (c >= 'a' && c <= 'f') {
                            return true;
              }
              if (c >= 'A' && c <= 'F') {
                            return true;
              }
              return false;
    }


    private static char getChar(String s, int i, int l) {
              if (i >= l) return '\0';
              return s.charAt(i);
    }


    /**
     * Gets the numeric extent from findDoubleEnd and consumes one optional d/D (double) or f/F
     * (float) suffix. Any other letter or digit returns NaN, leaving end at that character, which
     * parseNumber reports as -5. A parse failure resets end to offset, giving -4. Out-of-range
     * magnitudes become infinities (-6), and nonzero values below the normal minimum become NaN
     * (-7): "1e400" yields -6.
     */
    private static double parseDouble(String s, int offset, BrokerIntHolder end, boolean neg)
    {
              boolean isDouble = true;
              end.value = findDoubleEnd(s, offset);

              char c = '\0';
              if (end.value < s.length()) {
                            c = s.charAt(end.value);
              }

              switch (c) {
              case 'd':
              case 'D':
                            isDouble = true;
                            end.value++;
                            break;
              case 'f':
              case 'F':
                            isDouble = false;
                            end.value++;
                            break;
              default:
                            if (c != '\0' && (Character.isLetter(c) || Character.isDigit(c))) {
                                   return Double.NaN;
                            }
              }

              s = s.substring(offset, end.value);
              // Adds a minus sign for neg unless the text already has one.
              if (neg && !s.startsWith("-")) {
                            s = "-" + s;
              }
              try {
                            if (isDouble) {
                                   double d = Double.valueOf(s).doubleValue();
                                   if (d != 0.0 && d != -0.0) {
                                          if (Math.abs(d) > Double.MAX_VALUE) {
                                                 if (d > 0) {
                                                        d = Double.POSITIVE_INFINITY;
                                                 } else {
                                                        d = Double.NEGATIVE_INFINITY;
                                                 }
                                          } else if (Math.abs(d) < Double.MIN_NORMAL) {
                                                 d = Double.NaN;
                                          }
                                   }
                                   return d;
                            } else {
                                   float f = Float.valueOf(s).floatValue();
                                   if (f != 0.0F && f != -0.0F) {
                                          if (Math.abs(f) > Float.MAX_VALUE) {
                                                 if (f > 0) {
                                                        f = Float.POSITIVE_INFINITY;
                                                 } else {
                                                        f = Float.NEGATIVE_INFINITY;
                                                 }
                                          }else if (Math.abs(f) < Float.MIN_NORMAL) {
                                                 f = Float.NaN;
                                          }
                                   }
                                   return f;
                            }
              } catch (NumberFormatException ex) {
                            end.value = offset;
                            return Double.NaN;
              }
    }

    /**
     * Runs a small state machine: 1 start, 2 after sign, 3 integer digits, 4 after '.', 5 after
     * 'e', 6 exponent. It returns the index of the first character that does not fit, so "12.5e3x"
     * returns 6, the index of 'x'.
     */
    private static int findDoubleEnd(String s, int index)
    {
              int state = 1;
              int length = s.length();
              for (; index < length; index++) {
                            char c = s.charAt(index);
                            switch (state) {
                            case 1:
                                   if (c == '+' || c == '-') {
                                          state = 2;
                                          break;
                                   }
                                   if (Character.isDigit(c)) {
                                          state = 3;
                                          break;
                                   }
                                   if (c == '.') {
                                          state = 4;
                                          break;
                                   }
                                   return index;

                            case 2:
                                   if (Character.isDigit(c)) {
                                          state = 3;
                                          break;
                                   }
                                   if (c == '.') {
                                          state = 4;
                                          break;
                                   }
                                   return index;

                            case 3:
                                   if (Character.isDigit(c)) {
                                          state = 3;
                                          break;
                                   }
                                   if (c == '.') {
                                          state = 4;
                                          break;
                                   }
                                   if (c == 'e' || c == 'E') {
                                          state = 5;
                                          break;
                                   } 
                                   return index;

                            case 4:
                                   if (Character.isDigit(c)) {
                                          state = 4;
                                          break;
                                   }                             
                                   if (c == 'e' || c == 'E') {
                                          state = 5;
                                          break;
                                   }
                                   return index;

                            case 5:
                                   if (c == '+' || c == '-' || Character.isDigit(c)) {
                                          state = 6;
                                          break;
                                   }
                                   return index;

                            case 6:
                                   if (Character.isDigit(c)) {
                                          state = 6;
                                          break;
                                   }
                                   return index;
                            }
                     }
               return index;
        }       
}

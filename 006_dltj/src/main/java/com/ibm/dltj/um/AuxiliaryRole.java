package com.ibm.dltj.um;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.icu.util.ULocale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** Auxiliary word (*assistant* or *aux*) role.<br/>
 * <br/>
 * An enumeration of the valid auxiliary word (*assistant* or *aux*) roles,
 * each with a short name and an FTR.
 */
public enum AuxiliaryRole {
	/** Punctuation; short name <tt>P</tt> */
	@NonNull
	PUNCTUATION("P",""),
	/** Modality (can, will, may, would, should); short name <tt>M</tt> */
	@NonNull
	MODALITY("M", ""),
	/** Negation (not, never); short name <tt>N</tt> */
	@NonNull
	NEGATION("N","neg"),
	/** Conjunction (and, or, but, yet); short name <tt>C</tt> */
	@NonNull
	CONJUNCTION("C", ""),
	/** Too Much (too, very, much); short name <tt>T</tt> */
	@NonNull
	TOOMUCH("T","too"),
	/** Difficulty (hard, bad, difficult, troublesome, tricky); short name <tt>D</tt> */
	@NonNull
	DIFFICULTY("D","diff"),
	/** Ease (easy, smooth, simple); short name <tt>E</tt> */
	@NonNull
	EASE("E","facil"),
	/** Copula (is, are, be); short name <tt>O</tt> */
	@NonNull
	COPULA("O", ""),
	/** Passive (by); short name <tt>PV</tt> */
	@NonNull
	PASSIVE("PV",""),
	/** Renyou (not in the English role set); short name <tt>R</tt> */
	@NonNull
	RENYOU("R","");
	
	/** The short string name for this role */
	@NonNull
	private final String _shortName;
	
	/** The FTR for this role */
	@NonNull
	private final String _ftr;

	/** The set of roles for English */
	@NonNull
	private static final EnumSet<AuxiliaryRole> _en =
		EnumSet.of(
			PUNCTUATION,
			MODALITY,
			NEGATION,
			CONJUNCTION,
			TOOMUCH,
			DIFFICULTY,
			EASE,
			COPULA,
			PASSIVE);
	
	/** The set of roles for Japanese */
	@NonNull
	private static final EnumSet<AuxiliaryRole> _ja =
		EnumSet.of(
			PUNCTUATION,
			MODALITY,
			NEGATION,
			CONJUNCTION,
			TOOMUCH,
			DIFFICULTY,
			EASE,
			COPULA,
			PASSIVE,
			RENYOU);
	
	/** The set of roles for other languages */
	@NonNull
	private static final EnumSet<AuxiliaryRole> _xx =
		EnumSet.allOf(AuxiliaryRole.class); 
	
	/** A map from keys to AuxiliaryRole | null */
	private static final Map<String, AuxiliaryRole> _map = 
		new HashMap<String, AuxiliaryRole>(AuxiliaryRole.values().length*2);
	static {
		// Each role is keyed by both its constant name and its short name in one map, hence the
		// doubled capacity; a short name equal to another role's constant name would replace that
		// entry.
		for (AuxiliaryRole e : AuxiliaryRole.values()) {
			_map.put(e.name(), e);
			_map.put(e._shortName, e);
		}
	}
	
	AuxiliaryRole(@NonNull String shortName, @NonNull String ftr) {
		_shortName = shortName;
		_ftr = ftr;
	}

	/** Gets the short string name for this role.
	 * @return A short string (not <tt>null</tt>).
	 */
	@NonNull
	public String getShortName() {
		return _shortName;
	}
	
	/** Gets the FTR for this role.
	 * @return the ftr for this role; might be an empty string.
	 */
	public String getFtr() {
		return _ftr;
	}
	
	/** Parses a short name or an enum constant name into an {@code AuxiliaryRole}.
	 * @param role A role string.
	 * @return an {@code AuxiliaryRole} matching the role string, or <tt>null</tt>
	 * if there is no such string.
	 */
	@Nullable
	public static AuxiliaryRole parse(@Nullable String role) {
		// Lookup is exact and case-sensitive: "NEGATION" and "N" match, "neg" and "n" do not; null
		// returns null because no null key is stored.
		return _map.get(role);
	}
	
	/** Gets the set of roles for the indicated language.<br/>
	 * <br/>
	 * @param ulocale a {@link ULocale} whose language selects the role set.
	 * @return an enumset of roles.
	 */
	@NonNull
	public static EnumSet<AuxiliaryRole> getRoleSet(@NonNull ULocale ulocale) {
		String lang = ulocale.getLanguage();
		// Only the language part is compared, so "ja_JP" selects the Japanese set. The shared
		// static set is returned, so a caller changing it changes every later result.
		if ("ja".equals(lang)) return _ja;
		if ("en".equals(lang)) return _en;
		// Any other language, including an empty one, gets every role, RENYOU among them.
		return _xx;
	}
}

package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import java.util.regex.Pattern;

import org.eclipse.uml2.uml.NamedElement;

/**
 * Predicate that checks whether the {@link NamedElement} name contains a term
 * (case insensitive) or not.
 */
public class NameContainsTerm<E extends NamedElement> implements Predicate<E> {

	private final Pattern pattern;
	
	/**
	 * Creates a {@link Predicate} that checks case insensitive whether a 
	 * {@link NamedElement} contains a term.
	 * @param term the literal term to search for
	 */
	public NameContainsTerm(final String term) {
		// quote makes regex characters literal, so "a.b" matches only a dot. Case folding covers
		// ASCII only, without UNICODE_CASE. An empty term matches every name.
		this.pattern = Pattern.compile(Pattern.quote(term), Pattern.CASE_INSENSITIVE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final E element) {
		boolean result = false;

		if (element != null) {
			final String name = element.getName();
			// Unnamed elements yield false. find() matches a substring anywhere, so "ctrl" matches
			// "MainCtrlUnit".
			result = (name != null) && pattern.matcher(name).find();
		}

		return result;
	}
}

package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.sytenia.model.breakdown.papyrus.internal.service.ModelBreakdownService;

/**
 * Predicate that check whether a resource is a file that contains uml model,
 * and named as an allocations file.
 */
public class IsAllocationsFile implements Predicate<IResource> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final IResource input) {

		boolean result = false;

		// Folders, projects and null yield false; only files are examined.
		if ((input != null) && (input instanceof IFile)) {
			final IFile file = (IFile) input;
			// Case-sensitive: an extension of "UML" fails, and a file without an extension gives
			// null, which also fails.
			result = "uml".equals(file.getFileExtension());

			if (result) {

				final Matcher matcher = ModelBreakdownService.ALLOCATION_FILE_NAME_PATTERN
						.matcher(file.getName());
				// find() accepts the pattern anywhere in the full name, extension included, rather
				// than requiring a whole-name match.
				result = matcher.find();
			}
		}

		return result;
	}

}

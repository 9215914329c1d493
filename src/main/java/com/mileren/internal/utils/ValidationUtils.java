package com.mileren.internal.utils;

import com.torvelio.core.exception.InvalidServiceNameException;

/**
 * Checks of names entered in the deployment dialogs, and the messages shown when a secured grid
 * refuses an action.
 */
public class ValidationUtils {

	public static final String MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM =
			"Deploying to a secured GSM requires logging in. Do you wish to login?";
	public static final String MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN =
			"The logged in user is not permitted to deploy to the secured GSM. Login as a user with the PROVISION_PU permission.";
	public static final String MSG_UNABLE_TO_DEPLOY_SINGLE_SPACE =
			"Unable to deploy the space: no GSM permits the logged in user to deploy (PROVISION_PU permission).";
	public static final String MSG_UNABLE_TO_RELOCATE_SUFFIX =
			"Relocation requires the MANAGE_PU permission.";

	/** Characters that would break a space URL or a lookup name. */
	private static final String INVALID_CHARACTERS = "/\\:*?\"<>|&=;#%'";

	/**
	 * Throws when the name is empty, starts or ends with a blank, or holds a character of
	 * {@link #INVALID_CHARACTERS} or a control character.
	 */
	public static void checkServiceNameForValidation(String name, String description) throws InvalidServiceNameException {
		// Null, "" and blank-only names such as "   " all count as empty.
		if (name == null || name.trim().length() == 0)
			throw new InvalidServiceNameException(description + " must not be empty.");
		// Rejects names like " space1" or "space1 ". This check comes after the emptiness check,
		// so a blank-only name gets the empty message.
		if (!name.equals(name.trim()))
			throw new InvalidServiceNameException(description + " <" + name + "> must not start or end with blanks.");
		for (char c : name.toCharArray()) {
			// Control characters such as tab or newline are rejected too. The message names only
			// the first bad character, e.g. '/' for "a/b:c".
			if (INVALID_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c))
				throw new InvalidServiceNameException(description + " <" + name + "> must not contain the character '" + c
						+ "'. These characters are not allowed: " + INVALID_CHARACTERS);
		}
	}
}

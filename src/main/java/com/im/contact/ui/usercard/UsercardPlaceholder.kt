/*
 * Declares UsercardPlaceholder, a class with no members or behaviour.
 */
package com.im.contact.ui.usercard

class UsercardPlaceholder

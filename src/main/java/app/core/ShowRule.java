package app.core;

/**
 * How often a message is shown.
 */
enum ShowRule {
    MESSAGE_SHOW_RULE_UNKNOWN,
    MESSAGE_SHOW_RULE_ALWAYS,
    MESSAGE_SHOW_RULE_ONCE,
    MESSAGE_SHOW_RULE_UNTIL_CLICK
}

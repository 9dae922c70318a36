package net.sf.ixririo.formlayout.config;

/**
 * Widget of a layout field, cell or column: type and params, as in the form config.
 */
public class WidgetDefinition extends net.sf.ixririo.config.WidgetDefinition {
}

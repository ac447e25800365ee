package controlfile;

/**
 * The remote switch that turns sampling of usage data on or off.
 */
public class SamplingSwitchConfig extends CmsResult {
}

package controlfile;

/**
 * The remote config of the Amazon build channel.
 */
public class AmazonChannelData extends CmsResult {
}

package com.qualator.wdimage.imagelib.fetch;

/**
 * Stand-in for the image library's "fetch for the callback" behaviour (not served by any
 * registry): the decoded bitmap goes to the builder's WdImageFetchListener unchanged.
 */
public class FetchImgForCallback extends FetchBehavior {
}

/*
 * Declares an empty class for category SEO data.
 */
package com.selnenix.core.seo;

public class CategorySeo {
}

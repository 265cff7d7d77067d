package com.google.firebase.icing;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int allowShortcuts = 2130968617;
		public static final int contentProviderUri = 2130968845;
		public static final int corpusId = 2130968861;
		public static final int corpusVersion = 2130968862;
		public static final int defaultIntentAction = 2130968874;
		public static final int defaultIntentActivity = 2130968875;
		public static final int defaultIntentData = 2130968876;
		public static final int documentMaxAgeSecs = 2130968889;
		public static final int featureType = 2130968951;
		public static final int indexPrefixes = 2130969021;
		public static final int inputEnabled = 2130969023;
		public static final int noIndex = 2130969141;
		public static final int paramName = 2130969157;
		public static final int paramValue = 2130969158;
		public static final int perAccountTemplate = 2130969164;
		public static final int schemaOrgProperty = 2130969201;
		public static final int schemaOrgType = 2130969202;
		public static final int searchEnabled = 2130969207;
		public static final int searchLabel = 2130969210;
		public static final int sectionContent = 2130969212;
		public static final int sectionFormat = 2130969213;
		public static final int sectionId = 2130969214;
		public static final int sectionType = 2130969215;
		public static final int sectionWeight = 2130969216;
		public static final int semanticallySearchable = 2130969221;
		public static final int settingsDescription = 2130969222;
		public static final int sourceClass = 2130969247;
		public static final int subsectionSeparator = 2130969273;
		public static final int toAddressesSection = 2130969371;
		public static final int trimmable = 2130969387;
		public static final int userInputSection = 2130969400;
		public static final int userInputTag = 2130969401;
		public static final int userInputValue = 2130969402;

		private attr() {
		}
	}

	public static final class id {
		public static final int contact = 2131362043;
		public static final int date = 2131362068;
		public static final int demote_common_words = 2131362072;
		public static final int demote_rfc822_hostnames = 2131362073;
		public static final int email = 2131362114;
		public static final int html = 2131362168;
		public static final int icon_uri = 2131362174;
		public static final int index_entity_types = 2131362218;
		public static final int instant_message = 2131362225;
		public static final int intent_action = 2131362226;
		public static final int intent_activity = 2131362227;
		public static final int intent_data = 2131362228;
		public static final int intent_data_id = 2131362229;
		public static final int intent_extra_data = 2131362230;
		public static final int large_icon_uri = 2131362242;
		public static final int match_global_nicknames = 2131362350;
		public static final int omnibox_title_section = 2131362418;
		public static final int omnibox_url_section = 2131362419;
		public static final int plain = 2131362463;
		public static final int rfc822 = 2131362487;
		public static final int text1 = 2131362593;
		public static final int text2 = 2131362594;
		public static final int thing_proto = 2131362634;
		public static final int url = 2131362798;

		private id() {
		}
	}

	public static final class styleable {
		public static final int[] AppDataSearch = {};
		public static final int[] Corpus = { 2130968845, 2130968861, 2130968862, 2130968889,
				2130969164, 2130969202, 2130969221, 2130969387 };
		public static final int Corpus_contentProviderUri = 0;
		public static final int Corpus_corpusId = 1;
		public static final int Corpus_corpusVersion = 2;
		public static final int Corpus_documentMaxAgeSecs = 3;
		public static final int Corpus_perAccountTemplate = 4;
		public static final int Corpus_schemaOrgType = 5;
		public static final int Corpus_semanticallySearchable = 6;
		public static final int Corpus_trimmable = 7;
		public static final int[] FeatureParam = { 2130969157, 2130969158 };
		public static final int FeatureParam_paramName = 0;
		public static final int FeatureParam_paramValue = 1;
		public static final int[] GlobalSearch = { 2130968874, 2130968875, 2130968876, 2130969207,
				2130969210, 2130969222 };
		public static final int[] GlobalSearchCorpus = { 2130968617 };
		public static final int[] GlobalSearchSection = { 2130969212, 2130969215 };
		public static final int GlobalSearchCorpus_allowShortcuts = 0;
		public static final int GlobalSearchSection_sectionContent = 0;
		public static final int GlobalSearchSection_sectionType = 1;
		public static final int GlobalSearch_defaultIntentAction = 0;
		public static final int GlobalSearch_defaultIntentActivity = 1;
		public static final int GlobalSearch_defaultIntentData = 2;
		public static final int GlobalSearch_searchEnabled = 3;
		public static final int GlobalSearch_searchLabel = 4;
		public static final int GlobalSearch_settingsDescription = 5;
		public static final int[] IMECorpus = { 2130969023, 2130969247, 2130969371, 2130969400,
				2130969401, 2130969402 };
		public static final int IMECorpus_inputEnabled = 0;
		public static final int IMECorpus_sourceClass = 1;
		public static final int IMECorpus_toAddressesSection = 2;
		public static final int IMECorpus_userInputSection = 3;
		public static final int IMECorpus_userInputTag = 4;
		public static final int IMECorpus_userInputValue = 5;
		public static final int[] Section = { 2130969021, 2130969141, 2130969201, 2130969213,
				2130969214, 2130969216, 2130969273 };
		public static final int[] SectionFeature = { 2130968951 };
		public static final int Section_indexPrefixes = 0;
		public static final int Section_noIndex = 1;
		public static final int Section_schemaOrgProperty = 2;
		public static final int Section_sectionFormat = 3;
		public static final int Section_sectionId = 4;
		public static final int Section_sectionWeight = 5;
		public static final int Section_subsectionSeparator = 6;
		public static final int SectionFeature_featureType = 0;

		private styleable() {
		}
	}
}

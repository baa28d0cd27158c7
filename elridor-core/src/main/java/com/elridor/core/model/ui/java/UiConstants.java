package com.elridor.core.model.ui.java;

/**
 * Constants associated with UI test steps
 */
public interface UiConstants {
    /**
     * Name for Salesforce UI connection field in TestStep
     */
    static final String PARAM_UI_CONNECTION_NAME = "uiConnectionName";
    /**
     * This key is distinct from PARAM_UI_CONNECTION_NAME. A lookup by one never finds a value
     * stored under the other.
     */
    static final String PARAM_CONNECTION_NAME = "connectionName";

    /**
     * Name for quick UI login field in TestStep
     */
    static final String PARAM_QUICK_UI_LOGIN = "quickUiLogin";

    /**
     * Name for private browsing mode field in TestStep
     */
    static final String PARAM_PRIVATE_BROWSING_MODE = "privateBrowsingMode";

    /**
     * Name for close primary tabs mode field in TestStep
     */
    static final String PARAM_CLOSE_ALL_PRIMARY_TABS = "closeAllPrimaryTabs";

    /**
     * Salesforce UI target result name in TestStep (name for return from queryURl)
     */
    static final String PARAM_SF_UI_TARGET_RESULT_NAME = "sfUiTargetResultName";

    /**
     * Salesforce UI target result name in TestStep (result scope for return from queryURl)
     */
    static final String PARAM_SF_UI_TARGET_RESULT_SCOPE = "sfUiTargetResultScope";

    /**
     * Salesforce UI target vf index property index in TestStep
     */
    static final String PARAM_SF_UI_TARGET_VF_INDEX = "sfUiTargetVfIndex";

    /**
     * Salesforce UI target object ID property in TestStep
     */
    static final String PARAM_SF_UI_TARGET_OBJECT_ID = "sfUiTargetObjectId";

    /*
     * The value for the API parameter representing an interaction
     */
    static final String PARAM_UI_INTERACTION = "interaction";

    /**
     * Used to denote the URL only use in case of search ui target
     */
    static final String PREFIX_URLQUERYPARAM = "__URLQUERYPARAM__";

    /**
     * Value used to denote that getting the UI connection name from the environment, such as project/user settings
     */
    static final String VALUE_UI_CONNECTION_NAME = "__uiConnectionName";
    /**
     * Value used to denote information should come from UI target
     */
    static final String VALUE_UI_TARGET = "__uiTarget";
    /**
     * Value used to denote information should come from UI with row
     */
    static final String VALUE_UI_WITH_ROW_LOCATOR = "__uiWithRowLocator";
    /**
     * Value used to denote that auto create result with testcase name is selected
     */
    static final String VALUE_UI_CURRENT_TEST_CASE = "__currentTestCase";

    /**
     * Name of the SC TAB type
     */
    static final String PARAM_SC_TAB_TYPE = "scTabType";

    /**
     * Name of the SC Primary Tab Name property
     */
    static final String PARAM_SC_PRIMARY_TAB_NAME = "scPrimaryTabName";

    /**
     * Name of the SC Secondary Tab Name propert
     */
    static final String PARAM_SC_SECONDARY_TAB_NAME = "scSecondaryTabName";

    /**
     * URL target property in TestStep
     */
    static final String PARAM_UI_TARGET_URL = "uiTargetUrl";

    /**
     * Target property in TestStep
     */
    static final String PARAM_TARGET = "target";

    /**
     * Locator target property in TestStep
     */
    static final String PARAM_UI_LOCATOR_URL = "locator";

    /**
     * Result name field on TestStep
     */
    static final String PARAM_RESULT_NAME = "resultName";

    /**
     * Result scope field on TestStep
     */
    static final String PARAM_RESULT_SCOPE = "resultScope";

    /**
     * Application name field on TestStep
     */
    static final String PARAM_UI_APPLICATION_NAME = "uiApplicationName";

    /**
     * The beforeWait field on TestStep
     */
    static final String PARAM_BEFORE_WAIT = "beforeWait";

    /**
     * The afterWait field on TestStep
     */
    static final String PARAM_AFTER_WAIT = "afterWait";

    /**
     * The uiRowLocator field on TestStep
     */
    static final String PARAM_UI_ROW_LOCATOR = "uiRowLocator";

    /**
     * The autoPaginate field on TestStep
     */
    static final String PARAM_AUTO_PAGINATE = "autoPaginate";

    /**
     * The autoRetry field on TestStep
     */
    static final String PARAM_AUTO_RETRY = "autoRetry";

    /*
     * Screen type values
     */
    /**
     * Screen type of link to Salesforce report
     */
    static final String SCREENTYPE_REPORT = "sfReport";

    /*
     * VisualForce block types
     */
    /**
     * VisualForce block type
     */
    static final String BLOCKTYPE_VFPAGE = "vfPage";
    /**
     * SControl block type
     */
    static final String BLOCKTYPE_SCONTROL = "sControl";

    /**
     * These are the REST request parameter names. The string values, not the constant names, are
     * the keys that get matched, so changing a value changes which stored field is read.
     */
    static final String PARAM_REST_RESOURCE_URL = "restResourceUrl";
    static final String PARAM_REST_REQUEST_HEADER = "restRequestHeader";
    static final String PARAM_REST_BODY_STYLE = "restBodyStyle";
    static final String PARAM_REST_BODY = "restBody";
    /**
     * This is the bare key "contentType", with no "rest" prefix like its neighbours. Keep it
     * distinct when looking up REST fields.
     */
    static final String PARAM_CONTENT_TYPE = "contentType";
    static final String PARAM_REST_ATTACHMENTS = "restAttachments";

    /**
     * This holds the word "emptySpace", not a space character. Compare against the constant rather
     * than against " " or "".
     */
    static final String EMPTY_SPACE = "emptySpace";

    /*
     * Prefixes for SetValues, GetValues
     */
    static final String PARAM_PREFIX_FIELD = "field__";
    /**
     * Each prefix ends in a double underscore and is joined directly to a field name. For example,
     * the field "Name" gives "field__Name", "error__Name" or "attr__Name". Stripping the prefix
     * takes 7, 7 and 6 characters respectively.
     */
    static final String PARAM_PREFIX_ERROR = "error__";
    static final String PARAM_PREFIX_ATTRIBUTE = "attr__";

    //Expected UI APIs
    static final String APIID_UIWITHSCREEN = "com.elridor.plugins.forcedotcom.core.ui.UiWithScreen";
    /**
     * These API ids are fully qualified class names, so they match only on the exact class name,
     * including package and case.
     */
    static final String APIID_UIWITHROW = "com.elridor.plugins.forcedotcom.core.ui.UiWithRow";
    static final String APIID_UIDOACTION = "com.elridor.plugins.forcedotcom.core.ui.UiDoAction";
    static final String APIID_UIHANDLEALERT = "com.elridor.plugins.forcedotcom.core.ui.UiHandleAlert";
    static final String APIID_UIREAD = "com.elridor.plugins.forcedotcom.core.ui.UiRead";
    static final String APIID_UIASSERT = "com.elridor.plugins.forcedotcom.core.ui.UiAssert";
    static final String APIID_APEXCONNECT = "com.elridor.plugins.forcedotcom.core.testapis.ApexConnect";
    /**
     * ForEach and SetValues sit under BASE_PACKAGE_OF_APIs, but the UI ids above sit under a
     * different package. A prefix test against BASE_PACKAGE_OF_APIs will not match those.
     */
    static final String APIID_FOREACH = "com.elridor.plugins.bundled.apis.control.ForEach";
    /**
     * Unlike the entries around it, this is a package name, not a class name. It is also a prefix
     * of BASE_PACKAGE_OF_APIs, so it is not a full API id.
     */
    static final String APIID_BDD = "com.elridor.plugins.bundled.apis.bdd"; //could be anything
    /**
     * This is also a package name under BASE_PACKAGE_OF_APIs, not a class name.
     */
    static final String APIID_STRING = "com.elridor.plugins.bundled.apis.string"; //could be anything
    /**
     * Every value beginning "com.elridor.plugins.bundled.apis." starts with this string, including
     * APIID_BDD, APIID_STRING, APIID_FOREACH and APIID_SETVALUES.
     */
    static final String BASE_PACKAGE_OF_APIs = "com.elridor.plugins.bundled.apis";
    static final String APIID_SETVALUES = "com.elridor.plugins.bundled.apis.control.SetValues";

    /*
     * Selection list options for the UI Connection name parameter
     */
    /**
     * None/no Selenium server option
     */
    static final String SELECTION_TEXT_NONE = "<none>";
    /**
     * Default option
     */
    static final String SELECTION_TEXT_DEFAULT = "<default>";
    /**
     * Option to select last used Selenium sever
     */
    static final String SELECTION_TEXT_LAST_USED = "<Last Used>";
    /**
     * Supplied option (used on RemoteDesktopBrowserVersion)
     */
    static final String SELECTION_TEXT_SUPPLIED = "<supplied>";
    /**
     * Empty option (used on quick desktop read locator)
     */
    static final String SELECTION_TEXT_EMPTY = "<empty>";

    /**
     * Name for lightning mode field in TestStep
     */
    static final String PARAM_LIGHTNING_MODE = "lightningMode";

    /**
     * Name for console app flag field in TestStep
     */
    static final String PARAM_CONSOLE_APP = "consoleApp";

    /*
     * SC Footer component name property
     */
    static final String PARAM_SC_FOOTER_COMPONENT_NAME = "scFooterComponentName";

    /*
     * Interact with Mobile
     */
    /**
     * Text for defining the mobile device is an Appium Mobile device
     */
    static final String APPIUM_TEXT = "Appium";
    /**
     * Text for defining a Native App interaction
     */
    static final String NATIVE_APP_TEXT = "NATIVE_APP";
    /**
     * Text for defining Perfecto connection for analytics
     */
    static final String PERFECTO_MOBILE_TEXT = "PerfectoMobile";
    /**
     * Text for defining SauceLabs connection for mobile andoid simulators
     */
    static final String SAUCELABS_TEXT = "SauceLabs";
    /**
     * Regex for Id of a field service iOS App
     */
    static final String SMAX_FSA_IOS_APP_ID_REGEX = "com\\.servicemaxinc\\.svmxfieldserviceapp";
    /**
     * Name of a field service Windows App created for Windows Application Driver
     */
    static final String SMAX_FSA_WINDOWS_APP_NAME = "Laptop Mobile.exe";
    /**
     * Regex for Id of an iOS App
     */
    static final String CALOR_IOS_APP_ID_REGEX = "net\\.mobilecaddy\\.ent\\.calor\\.cal001";
    /**
     * Regex for Id of an iOS App
     */
    static final String IMPERIAL_BRANDS_360_CONNECT_IOS_APP_ID_REGEX = "com\\.imptob\\.crm\\.360connect";

    /**
     * Home parameter populated on password reset process
     */
    static final String PARAM_HOME = "home";
    /**
     * Text for defining Selenium Grid connection
     */
    static final String SELENIUM_GRID_TEXT = "SeleniumGrid";

    /**
     * Text for defining SauceLabs Desktop connection
     */
    static final String SAUCELABSDESKTOP = "SauceLabsDesktop";

    /**
     * Text for defining Selenium Local connection
     */
    static final String SELENIUM_LOCAL_TEXT = "SeleniumLocal";

    /**
     * Text for defining RemoteDesktopBrowserVersion latest option
     */
    static final String REMOTE_DESKTOP_BROWSER_VERSION_LATEST = "<latest>";

    /**
     * Name of the PARAM representing an object locator for lightning
     */
    static final String PARAM_LIGHTNING_COMPONENT_TABLE = "LightningComponentTableLocatorExtension";

    /**
     * Name of the PARAM representing an object locator for web components
     */
    static final String PARAM_WEB_COMPONENT_BLOCK = "WebComponentBlockLocatorExtension";

    /**
     * Name of the PARAM representing a Web Component Page
     */
    static final String PARAM_WEB_COMPONENT_PAGE = "WebComponentUiTargetExtension";

    /*
     * Text for driverUrl selection property when selecting browserstack optgroup from UI Connection dd
     */
    static final String PROVAR_TEST_RUN = "Provar Test Run";

    /*
     * BrowserStackDesktop, populated instead of seleniumUrl on BrowserStackDesktop type connections
     */
    static final String BROWSERSTACKDESKTOP = "BrowserStackDesktop";
    /**
     * provar.browserstack.accesskey CLI Arg checker/
     */
    static final String BROWSERSTACK_ACCESSKEY_CLI_ARG = "provar.browserstack.accesskey";
    /**
     * PROVAR_BROWSERSTACK_ACCESSKEY env var checker
     */
    static final String BROWSERSTACK_ACCESSKEY_ENV_VAR = "PROVAR_BROWSERSTACK_ACCESSKEY";

    /**
     * provar.browserstack.username CLI Arg checker
     */
    static final String BROWSERSTACK_USERNAME_CLI_ARG = "provar.browserstack.username";
    /**
     * PROVAR_BROWSERSTACK_USERNAME env var checker
     */
    static final String BROWSERSTACK_USERNAME_ENV_VAR = "PROVAR_BROWSERSTACK_USERNAME";

    /**
     * provar.browserstack.localidentifier CLI Arg checker
     */
    static final String BROWSERSTACK_LOCALIDENTIFIER_CLI = "provar.browserstack.localidentifier";
    /**
     * PROVAR_BROWSERSTACK_LOCALIDENTIFIER env var checker
     */
    static final String BROWSERSTACK_LOCALIDENTIFIER_ENV = "PROVAR_BROWSERSTACK_LOCALIDENTIFIER";

    /**
     * Browsestack property for enabling BrowserStack Local
     */
    static final String BROWSERSTACK_LOCAL_PROPERTY = "browserstack.local";

    /**
     * Browserstack localIdentifier property
     */
    static final String BROWSERSTACK_LOCALIDENTIFIER_PROPERTY = "browserstack.localIdentifier";


    /**
     * Theme preference name
     */
    static final String THEMEID_KEY = "themeId";

    /**
     * Text color of project navigation window when using Dark theme (no RGB class provided out of box)
     */
    static final String COLOUR_NAVIGATOR_TEXT_STRING = "204,204,204";

    /**
     * Dark Theme ID
     */
    static final String DARK_THEME = "com.elridor.ui.theme.e4_dark";

    /**
     * Classic Theme ID
     */
    static final String CLASSIC_THEME = "org.eclipse.e4.ui.css.theme.e4_classic";

    /**
     * Workbench
     */
    static final String WORKBENCH_PLUGIN_ID = "org.eclipse.ui.workbench";

    /**
     * Synchronized resources firground color. Description provided in Git preferences console
     */
    static final String UNCOMMITTED_FOREGROUND_COLOR_PROPERTY = "org.eclipse.egit.ui.UncommittedChangeForegroundColor";

    /**
     * Ignored resources foreground colour. Description provided in Git preferences console
     */
    static final String IGNORED_RESOURCE_FOREGROUND_COLOR_PROPERTY = "org.eclipse.egit.ui.IgnoredResourceForegroundColor";

    /**
     * This is the upper end of the HTTP 2xx success range, which covers 200 to 299. Use it as an
     * inclusive bound.
     */
    static final int HTTP_RESPONSE_STATUS_SUCCESS = 299;

    /**
     * File extensions used for test cases
     */
    public static final String[] PROVAR_TESTCASE_FILE_EXTENSIONS = {"testcase", "setup", "teardown"};
    
    /**
     * The initials for custom page object names.
     */
    public static final String CUSTOM_PAGEOBJECTS_INITIALS = "pageobjects.";

    /*
     * This is used in place of a locator tag-name or attribute-name for the Flip flop UI target
     */
    public static final String DEFAULT_TEXT = "default";
    /**
     * File extensions used to bundle setup and teardown
     */
    public static final String[] PROVAR_SETUP_TEARDOWN_FILE_EXTENSIONS = {"setup", "teardown"};

    public static final String TEXT_NONE_WITH_HYPHEN = "--None--";

    /**
     * The singular key is "value" and the plural key is "values". The two are separate keys.
     */
    public static final String VALUE="value";

	public static final String VALUES = "values";

	/**
	 * This is the simple name of an annotation type, with no package. Only a comparison by simple
	 * name will match it.
	 */
	public static final String CHOICE_LIST_TYPE_ANNOTATION = "ChoiceListType";
}

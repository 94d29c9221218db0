/*
 * Supplies the English text for the ADL parser's error messages as a ListResourceBundle. Each row
 * pairs a key, a dotted prefix plus a message name, with a pattern whose {0}, {1} and later
 * placeholders are MessageFormat arguments that the caller formatting the message fills in. The
 * ResourceBundle lookup obtains the table by calling getContents. Some entries, such as the ", "
 * separators, are not messages but joiners used when listing valid names inside other messages.
 */
package COM.velderia.api.client.adl;

import java.util.ListResourceBundle;

/**
 * Message resources for the ADL parser.
 */
public class ADLMessages extends ListResourceBundle {

    /**
     * Tables of messages
     */
    final static Object[][] contents = {
        {"ADLPreV3ListParser.unexpectedNonSpace","list element in braces followed by \"{0}\" instead of space"},
            {"ADLPreV3ListParser.unexpectedNonSpaceAfterQuotes","list element in quotes followed by \"{0}\" instead of space"},
            {"ADLPreV3ListParser.unmatchedOpenBrace","unmatched open brace in list"},
            {"ADLPreV3ListParser.unmatchedOpenQuote","unmatched open quote in list"},
            {"ADLPreV3ListParser.expectingTwo","Expecting two list elements: {0}"},
            {"ADLPreV3ReadFile.invalidType","Invalid type in load file: {0}"},
            {"ADLPreV3ReadFile.incompletePubSub","Incomplete information for \"{0}\", clientgroup = \"{1}\""},
            {"ADLPreV3ReadFile.unknownType","Unknown type in event file, type = \"{0}\", name = \"{1}\""},
            {"ADLPreV3ReadFile.illegalStorageValue","Illegal value for storage type \"{0}\""},
            {"ADLPreV3ReadFile.badlyFormattedSequence","Badly formatted sequence of {0}:\n{1}"},
            {"ADLPreV3ReadFile.badlyFormattedBoolean","Badly formatted boolean \"{0}\""},
            {"ADLPreV3ReadFile.badlyFormattedNumber","Badly formatted {0} \"{1}\""},
            {"ADLPreV3ReadFile.invalidTypeString","Invalid type string: {0}"},
            {"ADLPreV3ReadFile.mustBeginWith","Event file must begin with \"{0}{1}\""},
            {"ADLPreV3ReadFile.badFirstLine","Improperly formatted first line in event file"},
            {"ADLPreV3ReadFile.badVersionNumberFormat","Bad version number format \"{0}\" in load file"},
            {"ADLPreV3ReadFile.cannotUnderstandVersion","Load file is version {0}, only version {1} or less is understood"},
            {"ADLPreV3ReadFile.nameMissing","Name missing for type {0}"},
            {"ADLPreV3ReadFile.valueMissing","Value missing for type {0}, with name \"{1}\""},
            {"ADLPreV3ReadFile.valueMissingForKey","Value missing for \"{0}\""},
            {"ADLPreV3ReadFile.unexpectedServerValue","Unexpected value in server: {0} {1}"},
            {"ADLPreV3ReadFile.unexpectedLogConfig","Unexpected value in logging configuration: {0} {1}"},
            {"ADLPreV3ReadFile.unexpectedServerConfig","Unexpected value in server SSL config: {0} {1}"},
            {"ADLPreV3ReadFile.unexpectedBrokerValue","Unexpected value in broker: {0}{1}"},
            {"ADLPreV3ReadFile.invalidClientType","Invalid client type string: {0}"},
            {"ADLPreV3ReadFile.unexpectedValueInClientGroup","Unexpected value in client group: {0} {1}"},
            {"ADLPreV3ReadFile.invalidBooleanValue","Invalid boolean value: {0}"},
            {"ADLRock.emptyClientGroup","empty clientgroup declaration"},
            {"ADLRock.emptyClient","empty client declaration"},
            {"ADLRock.emptyEventType","empty eventtype declaration"},
            {"ADLRock.emptyGateway","empty gateway declaration"},
            {"ADLRock.reservedTypeName","reserved type name \"{0}\""},
            {"ArrayInitializerElement.incorrectArrayDimensions","incorrect array dimensions"},
            {"ArrayInitializerElement.unexpectedQuotes","unexpected quotes, event type names should not be quoted"},
            {"ArrayInitializerElement.eventTypeNameExpected","event type name expected"},
            {"ArrayInitializerElement.unexpectedNesting","unexpected array nesting, expecting subscription fields"},
            {"ArrayInitializerElement.emptySubscription","empty subscription, expecting eventTypeName field"},
            {"ArrayInitializerElement.tooMuchNesting","too much nesting"},
            {"ArrayInitializerElement.booleanExpected","boolean expected"},
            {"ArrayInitializerElement.longExpected","long expected"},
            {"ArrayInitializerElement.floatExpected","float expected"},
            {"ArrayInitializerElement.doubleExpected","double expected"},
            {"ArrayInitializerElement.charExpected","char expected"},
            {"ArrayInitializerElement.stringExpected","string expected"},
            {"ArrayInitializerElement.dateStringExpected","date string expected"},
            {"ArrayInitializerElement.brokerAndServerExpected","broker@server name expected"},
            {"BrokerDeclaration.secondTerritory","duplicate territory declaration, broker may contain only one"},
            {"ClientGroupDeclaration.badCombination","bad combination of lifeCycle and storageType"},
            {"DefMaker.arrayExpected","array expected"},
            {"DefMaker.arrayExpectedForFieldDef","array expected for definition of field: \"{0}\""},
            {"DefMaker.emptyMultiDimArray","empty multi-dimensional arrays of structs are not supported"},
            {"DefMaker.unknownField","unknown field \"{0}\", valid are: {1}"},
            {"DefMaker.unknownType","unknown type \"{0}\""},
            {"FieldDeclaration.validFieldNameSeparator",", "},
            {"Generic.byteExpectedValues","byte expected (must be between {0} and {1})"},
            {"Generic.byteExpectedNoValues","byte expected"},
            {"Generic.shortExpectedValues","short expected (must be between {0} and {1})"},
            {"Generic.shortExpectedNoValues","short expected"},
            {"Generic.integerExpectedValues","integer expected (must be between {0} and {1})"},
            {"Generic.integerExpectedNoValues","integer expected"},
            {"Initializer.booleanExpected","boolean expected"},
            {"Initializer.dateStringExpected","date string expected"},
            {"Initializer.unknownLifeCycle","unknown life cycle \"{0}\", valid are: {1}, {2}"},
            {"Initializer.lifeCycleExpected","life cycle expected, valid are: {0}, {1}"},
            {"Initializer.unknownStorageType","unknown storage type \"{0}\", valid are: {1}, {2}, {3}"},
            {"Initializer.storageTypeExpected","storage type expected, valid are: {0}, {1}, {2}"},
            {"Initializer.unknownValidationType","unknown validation type \"{0}\", valid are: {1}, {2}, {3}"},
            {"Initializer.validationTypeExpected","validation type expected, valid are: {0}, {1}, {2}"},
            {"Initializer.sharedEventOrderingExpected","shared event ordering value expected"},
            {"Initializer.negativeTimeToLive","bad timeToLive value, cannot be negative"},
            {"Initializer.charExpected","char expected"},
            {"Initializer.stringExpected","string expected"},
            {"Initializer.longExpected","long expected"},
            {"Initializer.floatExpected","float expected"},
            {"Initializer.doubleExpected","double expected"},
            {"Initializer.negativePortValue","bad port value, cannot be negative"},
            {"Initializer.negativeSubId","bad subscription id value, cannot be negative"},
            {"Initializer.zeroShareLimit","bad state share limit, cannot be zero"},
            {"Initializer.negativeShareLimit","bad state share limit, cannot be less than -1"},
            {"Initializer.negativeHighPubSeqn","bad high pub seqn, cannot be less than zero"},
            {"Initializer.unknownAuthenticationType","unknown authentication type \"{0}\", valid are: {1}, {2}"},
            {"Initializer.authenticationTypeExpected","authentication type expected, valid are: {0}, {1}"},
            {"Initializer.unknownEncryptionLevel","unknown encryption level \"{0}\", valid are: {1}, {2}, {3}"},
            {"Initializer.encryptionLevelExpected","encryption level expected, valid are: {0}, {1}, {2}"},
            {"Initializer.unexpectedQuotesAroundETName","unexpected quotes, event type names should not be quoted"},
            {"Initializer.eventTypeNameExpected","event type name expected"},
            {"Initializer.arrayOfETNamesExpected","array of event type names expected"},
            {"Initializer.arrayExpected","array expected"},
            {"Initializer.mustQuoteIPAddresses","IP addresses must be quoted as strings"},
            {"Initializer.ipAddressNoInteger","bad IP address format, \"{0}\" is not an integer"},
            {"Initializer.ipAddressOutOfRange","bad IP address format, \"{0}\" is not between 0 and 255"},
            {"Initializer.ipAddressBadFormat","bad IP address format, string with four integers separated by \'.\' expected"},
            {"Initializer.ipAddressTooManyInts","bad IP address format, too many integers"},
            {"Initializer.arrayOfBrokerAndServerNamesExpected","array of broker@server names expected"},
            {"Sequence.unexpectedField","unexpected field \"{0}\", valid fields are: {1}"},
            {"Sequence.duplicateField","duplicate field, \"{0}\" is already defined"},
            {"Sequence.missingField","missing field, \"{0}\" must be defined"},
            {"Sequence.commaListSeparator",", "},
            {"StructType.validFieldNameSeparator",", "},
            {"StructType.missingStructDeclartion","[missing struct declaration]"}

    };

    /** Returns the message table. */
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so a change made through the
        // returned rows would affect every later lookup from this bundle.
        return contents;
    }

}

package net.sf.ixririo.expression.jcimpl;

/**
 * Token literal values and constants.
 */
public interface JcFormExpressionParserConstants {

	/** End of File. */
	int EOF = 0;
	/** RegularExpression Id. */
	int StringLiteral = 19;
	/** RegularExpression Id. */
	int DoubleStringCharacter = 20;
	/** RegularExpression Id. */
	int SingleStringCharacter = 21;
	/** RegularExpression Id. */
	int EscapeSequence = 22;
	/** RegularExpression Id. */
	int CharacterEscapeSequence = 23;
	/** RegularExpression Id. */
	int NonEscapeCharacter = 24;
	/** RegularExpression Id. */
	int SingleEscapeCharacter = 25;
	/** RegularExpression Id. */
	int EscapeCharacter = 26;
	/** RegularExpression Id. */
	int HexEscapeSequence = 27;
	/** RegularExpression Id. */
	int UnicodeEscapeSequence = 28;
	/** RegularExpression Id. */
	int NumericLiteral = 29;
	/** RegularExpression Id. */
	int HexIntegerLiteral = 30;
	/** RegularExpression Id. */
	int HexDigit = 31;
	/** RegularExpression Id. */
	int DecimalLiteral = 32;
	/** RegularExpression Id. */
	int DecimalDigit = 33;
	/** RegularExpression Id. */
	int Identifier = 34;
	/** RegularExpression Id. */
	int IdentifierStart = 35;
	/** RegularExpression Id. */
	int IdentifierPart = 36;
	/** RegularExpression Id. */
	int LT = 37;
	/** RegularExpression Id. */
	int WhiteSpace = 38;

	/** Lexical state. */
	int DEFAULT = 0;

	/** Literal token values. */
	String[] tokenImage = { "<EOF>", "\"(\"", "\",\"", "\")\"", "\"||\"", "\"&&\"", "\"!\"", "\"==\"", "\"!=\"",
			"\"<\"", "\">\"", "\"<=\"", "\">=\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"%\"", "\".\"",
			"<StringLiteral>", "<DoubleStringCharacter>", "<SingleStringCharacter>", "<EscapeSequence>",
			"<CharacterEscapeSequence>", "<NonEscapeCharacter>", "<SingleEscapeCharacter>", "<EscapeCharacter>",
			"<HexEscapeSequence>", "<UnicodeEscapeSequence>", "<NumericLiteral>", "<HexIntegerLiteral>", "<HexDigit>",
			"<DecimalLiteral>", "<DecimalDigit>", "<Identifier>", "<IdentifierStart>", "<IdentifierPart>", "<LT>",
			"<WhiteSpace>", };

}

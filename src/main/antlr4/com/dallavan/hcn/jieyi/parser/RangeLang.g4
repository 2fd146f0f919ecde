// The grammar the RangeLang lexer and parser (com.dallavan.hcn.jieyi.parser) were generated from (ANTLR 4.7.1).
grammar RangeLang;

prog: range (',' range)* ;

range
    : '[' value ',' value ']'   # ClosedRange
    | '(' value ',' value ')'   # OpenRange
    | '(' value ',' value ']'   # LeftOpenRightClosedRange
    | '[' value ',' value ')'   # LeftClosedRightOpenRange
    ;

value: INT unit ;

unit
    : MONTH   # UnitMonth
    | YEAR    # UnitYear
    | DAY     # UnitDay
    ;

INT: [0-9]+ ;
MONTH: 'm' ;
YEAR: 'y' ;
DAY: 'd' ;
NEWLINE: '\r'? '\n' -> skip ;
SL_COMMENT: '//' ~[\r\n]* -> skip ;

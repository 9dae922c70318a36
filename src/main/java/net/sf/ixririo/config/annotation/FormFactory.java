/*
 * Builds form and type definitions from Java classes by reading their annotations and declared
 * fields through reflection. parseClasses runs a worklist over a shared Box. Each class goes
 * through doParseClass, which registers the @Types entries and then calls parseForm. parseForm
 * walks the superclass chain from Object downward and merges each level's @Form settings and field
 * annotations into one FormDefinition. Enum fields and fields whose class the BaseTypeProvider
 * knows become FieldDefinitions; any other field becomes a SubformDefinition, and its class is
 * queued in the Box for a later round. Annotation members equal to INVALID_STR, integers of -1 and
 * empty strings count as unset, so earlier values stay in place.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.ixririo.config.CheckDefinition;
import net.sf.ixririo.config.ConfigParseResult;
import net.sf.ixririo.config.DefaultDefinition;
import net.sf.ixririo.config.DefinitionSetter;
import net.sf.ixririo.config.FacetDefinition;
import net.sf.ixririo.config.FactoryProperty;
import net.sf.ixririo.config.FieldArgumentDefinition;
import net.sf.ixririo.config.FieldDefinition;
import net.sf.ixririo.config.FieldReferenceDefinition;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.InfectionDefinition;
import net.sf.ixririo.config.PatternDefinition;
import net.sf.ixririo.config.RelationDefinition;
import net.sf.ixririo.config.SeverityDefinition;
import net.sf.ixririo.config.SeverityLevelDefinition;
import net.sf.ixririo.config.SubformDefinition;
import net.sf.ixririo.config.SummaryDefinition;
import net.sf.ixririo.config.TypeArgumentDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.config.TypeReferenceDefinition;
import net.sf.ixririo.config.UniqueDefinition;
import net.sf.ixririo.config.WidgetDefinition;
import net.sf.ixririo.config.impl.FieldDefinitionSourceImpl;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.data.impl.VersionHelper;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.BaseTypes;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.I18NText;
import net.sf.ixririo.util.I18NTexts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class FormFactory {
  
  // Shared by all calls and used only for the java.sql type warning in parseForm.
  private static Logger _logger = LoggerFactory.getLogger(FormFactory.class);
  
  // Sentinel compared against annotation members such as Pattern.regex, Reference.action,
  // Severity.exp, Widget.value and FieldType.base. When a member equals it, that whole block is
  // skipped and no definition is built.
  final static String INVALID_STR = "0_LZK_0";
  
  // Wraps the single class in an array, so it gets the same worklist handling, including the
  // subform classes it discovers.
  public static ConfigParseResult parseClass(FactoryProperty property, Class cla) {
    return parseClasses(property, new Class[]{cla});
  }
  
  // Each round copies box.classes and clears it, then parses every class not yet seen;
  // parseFormSubform refills box.classes with subform classes. For example, with [A], where A has
  // a field of class B, round one parses A and queues B, round two parses B, and round three
  // starts empty and stops. The parsedClass set is what lets two classes that refer to each other
  // terminate.
  public static ConfigParseResult parseClasses(FactoryProperty property, Class[] clas) {
    Box box = new Box();
    for (int i = 0; i < clas.length; i++) {
      box.classes.add(clas[i]);
    }
    // Holds the classes already parsed in this call, so a class queued twice is parsed only once.
    Set parsedClass = new HashSet();
    List clazzes;
    do {
      clazzes = new ArrayList(box.classes);
      box.classes.clear();
      for (int i = 0; i < clazzes.size(); i++) {
        Class clazz = (Class) clazzes.get(i);
        if (!parsedClass.contains(clazz)) {
          doParseClass(property, clazz, box);
          parsedClass.add(clazz);
        }
      }
    } while (clazzes.size() != 0);
    
    ConfigParseResult res = new ConfigParseResult();
    res.setForms(box.forms);
    res.setTypes(box.types);
    return res;
  }
  
  // Uses the @Form name when it is non-empty. Otherwise, or when the class has no @Form, it uses
  // the fully qualified class name, so the same class always yields the same name.
  public static String parseFormName(Class clazz) {
    Form form = (Form)clazz.getAnnotation(Form.class);
    if (form != null) {
      if (form.name() != null && form.name().length() > 0) {
        return form.name();
      } else {
        return clazz.getName();
      }
    } else {
      return clazz.getName();
    }
  }
  
  // Types must be registered before the form is parsed, and only the outermost class's form goes
  // into box.forms; the superclass levels are folded into it. A later form with the same name
  // replaces an earlier one.
  private static FormDefinition doParseClass(FactoryProperty property, Class clazz, Box box) {
    Types types = (Types) clazz.getAnnotation(Types.class);
    if (types != null) {
      Type[] typs = types.value();
      for (int i = 0; i < typs.length; i++) {
        parseType(typs[i], box);
      }
    }

    Form form = (Form) clazz.getAnnotation(Form.class);
    FormDefinition formDefinition = parseForm(property, clazz, form, box);
    if (formDefinition != null) {
      box.forms.put(formDefinition.getName(), formDefinition);
    }
    return formDefinition;
  }
  
  // Turns a top-level @Type into the attribute map that the general parseType reads, taking its
  // base from the annotation.
  private static void parseType(Type type, Box box) {
    if (type == null) {
      return;
    }
    parseType(type.name(), type.base(), parseAnnotation(type), box);
  }
  
  // Subtypes take the enclosing type's name as their base instead of declaring one.
  private static void parseSubType(String base, Subtype type, Box box) {
    if (type == null) {
      return;
    }
    parseType(type.name(), base, parseAnnotation(type), box);
  }
  
  // An empty FieldType.base means the new type derives from the field's current type name.
  private static void parseFieldType(String name, FieldType type, String fieldType, Box box) {
    if (type == null) {
      return;
    }
    parseType(name, type.base().length() > 0 ? type.base() : fieldType, parseAnnotation(type), box);
  }
  
  // Reads every attribute by member name from the map built by parseAnnotation. The result is
  // stored in box.types under its name, so a later type with the same name replaces it.
  private static void parseType(String name, String base, Map typeAttrs, Box box) {
    TypeDefinition typeDefinition = new TypeDefinition();
    typeDefinition.setName(name);
    typeDefinition.setBase(base);
    
    // Each check must carry at least one text; parseChecks throws otherwise.
    typeDefinition.getChecks().addAll(parseChecks((Check[])typeAttrs.get("checks")));
    
    DefaultDefinition defaultDefinition = parseDefault(typeAttrs);
    if (defaultDefinition != null) {
      typeDefinition.setDefault(defaultDefinition);
    }
    
    // Each string facet is skipped when empty or equal to INVALID_STR. Each integer facet is
    // skipped when it is -1.
    Facets facets = (Facets)typeAttrs.get("facets");
    Map<String, FacetDefinition> facetDefinitions= typeDefinition.getFacets();
    parseFacetStr(facetDefinitions, "max-exclusive", facets.maxExclusive());
    parseFacetStr(facetDefinitions, "max-inclusive", facets.maxInclusive());
    parseFacetStr(facetDefinitions, "min-exclusive", facets.minExclusive());
    parseFacetStr(facetDefinitions, "min-inclusive", facets.minInclusive());
    parseFacetEnum(facetDefinitions, facets.enums());
    parseFacetInt(facetDefinitions, "fraction-digits", facets.fractionDigits());
    parseFacetInt(facetDefinitions, "length", facets.length());
    parseFacetInt(facetDefinitions, "max-length", facets.maxLength());
    parseFacetInt(facetDefinitions, "min-length", facets.minLength());
    parseFacetInt(facetDefinitions, "total-digits", facets.totalDigits());
    
    // Entries are "key:value" strings; any entry without a key is dropped by parseStrPair.
    parseStrPair(typeDefinition.getFlags(), (String[])typeAttrs.get("flags"));
    
    typeDefinition.setLabel(parseI18NTexts(false, (String[])typeAttrs.get("label")));
    parseStrPair(typeDefinition.getMetas(), (String[])typeAttrs.get("metas"));
    
    // A pattern is attached only when its regex differs from INVALID_STR. Its descriptions are
    // optional.
    Pattern pattern = (Pattern)typeAttrs.get("pattern");
    if (!INVALID_STR.equals(pattern.regex())) {
      PatternDefinition pd = new PatternDefinition();
      pd.setRegex(pattern.regex());
      pd.setDescriptions(parseI18NTexts(false, pattern.text()));
      typeDefinition.setPattern(pd);
    }
    
    typeDefinition.setPlaceholder(parseI18NTexts(false, (String[])typeAttrs.get("placeholder")));
    
    // Type-level reference arguments are always literal values, unlike field references, where a
    // value starting with ':' names a field.
    Reference reference = (Reference) typeAttrs.get("reference");
    if (!INVALID_STR.equals(reference.action())) {
      TypeReferenceDefinition trd = new TypeReferenceDefinition();
      trd.setAction(reference.action());
      trd.setKeyField(reference.keyfield());
      String textField = reference.textfield();
      if (textField != null && textField.length() > 0) {
        trd.setTextField(textField);
      }
      
      String[] args = reference.arguments();
      for (int i = 0; i < args.length; i++) {
        String[] part = splitStrPair(args[i]);
        if (part[0] != null) {
          TypeArgumentDefinition tad = new TypeArgumentDefinition();
          tad.setName(part[0]);
          tad.setValue(part[1]);
          trd.getArguments().put(tad.getName(), tad);
        }
      }
      parseStrPair(trd.getProperties(), reference.properties());
      typeDefinition.setReference(trd);
    }
    
    // Only a severity with a real expression is built. Each of its levels must have at least one
    // text.
    Severity severity = (Severity)typeAttrs.get("severity");
    if (severity != null && !INVALID_STR.equals(severity.exp())) {
      typeDefinition.setSeverity(parseSeverity(severity));
    }
    
    // Subtypes are registered after their own attributes are parsed, and each lands in box.types
    // under its own name.
    Subtype[] subtypes = (Subtype[]) typeAttrs.get("subtypes");
    if (subtypes != null) {
      for (int s = 0; s < subtypes.length; s++) {
        parseSubType(typeDefinition.getName(), subtypes[s], box);
      }
    }
    
    typeDefinition.setUnit(parseI18NTexts(false, (String[])typeAttrs.get("unit")));
    typeDefinition.setFormat(parseI18NTexts(false, (String[])typeAttrs.get("format")));
    // The type is stored after its subtypes, so a subtype that reuses the parent's name is
    // overwritten by the parent.
    box.types.put(typeDefinition.getName(), typeDefinition);
  }
  
  // Puts each keyed pair into the map, so a later duplicate key wins. A null array is a no-op.
  private static void parseStrPair(Map map, String[] strs) {
    if (strs == null) {
      return;
    }
    for (int i = 0; i < strs.length; i++) {
      String[] part = splitStrPair(strs[i]);
      if (part[0] != null) {
        map.put(part[0], part[1]);
      }
    }
  }
  
  // The facet is keyed by its name, so parsing again replaces an earlier facet of the same name.
  private static void parseFacetStr(Map<String, FacetDefinition> facetDefinitions, String name, String value) {
    if (value == null || value.length() == 0 ||  INVALID_STR.equals(value)) {
      return;
    }
    FacetDefinition facetDefinition = new FacetDefinition();
    facetDefinition.setName(name);
    facetDefinition.setValue(value);
    facetDefinitions.put(name, facetDefinition);
  }
  
  // -1 marks the member as unset. Any other value, including 0, is stored as its decimal string,
  // for example 5 becomes "5".
  private static void parseFacetInt(Map<String, FacetDefinition> facetDefinitions, String name, int value) {
    if (value == -1) {
      return;
    }
    FacetDefinition facetDefinition = new FacetDefinition();
    facetDefinition.setName(name);
    facetDefinition.setValue("" + value);
    facetDefinitions.put(name, facetDefinition);
  }
  
  // For example, {"A","B"} becomes the value "A,B". Because a comma is the joiner, a comma inside
  // any element throws rather than producing an ambiguous list.
  private static void parseFacetEnum(Map<String, FacetDefinition> facetDefinitions, String[] enums) {
    if (enums == null || enums.length == 0) {
      return;
    }
    // Joins with no separator only to test for a comma anywhere in the elements.
    String en = Stream.of(enums).collect(Collectors.joining(""));
    if (en.indexOf(",") >= 0) {
      throw new IllegalArgumentException("enums can't contains comma");
    }
    FacetDefinition facetDefinition = new FacetDefinition();
    facetDefinition.setName("enums");
    facetDefinition.setValue(Stream.of(enums).collect(Collectors.joining(",")));
    facetDefinitions.put(facetDefinition.getName(), facetDefinition);
  }
  
  // Invokes every declared member of the annotation type and maps its name to its value, so
  // missing members fall back to the annotation's defaults. A null annotation gives null. Any
  // reflection failure is wrapped in IllegalStateException.
  private static Map parseAnnotation(Annotation anno) {
    if (anno == null) {
      return null;
    }
    try {
      Method[] methods = anno.annotationType().getDeclaredMethods();
      Map result = new HashMap();
      for (int i = 0; i < methods.length; i++) {
        result.put(methods[i].getName(), methods[i].invoke(anno));
      }
      return result;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
  
  // A default exists only when defaultValue is non-empty. Its texts are optional, and
  // defaultAlways is copied only when non-empty.
  private static DefaultDefinition parseDefault(Map attrs) {
    String defaultValue = (String)attrs.get("defaultValue");
    if (defaultValue != null && defaultValue.length() > 0) {
      DefaultDefinition defaultDefinition = new DefaultDefinition();
      defaultDefinition.setValue(defaultValue);
      
      String[] defaultText = (String[])attrs.get("defaultText");
      defaultDefinition.setTexts(parseI18NTexts(false, defaultText));
      
      String defaultAlways = (String) attrs.get("defaultAlways");
      if (defaultAlways != null && defaultAlways.length() > 0) {
        defaultDefinition.setAlways(defaultAlways);
      }
      return defaultDefinition;
    } else {
      return null;
    }
  }
  
  // A null array yields an empty list, so callers can always addAll the result.
  private static List parseChecks(Check[] checks) {
    if (checks == null) {
      return new ArrayList(0);
    }
    List result = new ArrayList(checks.length);
    for (int i = 0; i < checks.length; i++) {
      CheckDefinition checkDefinition = new CheckDefinition();
      checkDefinition.setExp(checks[i].exp());
      checkDefinition.setTexts(parseI18NTexts(true, checks[i].text()));
      result.add(checkDefinition);
    }
    return result;
  }
  
  // A widget is built only when its value differs from INVALID_STR. Its params are "key:value"
  // pairs.
  private static WidgetDefinition parseWidget(Widget widget) {
    if (widget == null || INVALID_STR.equals(widget.value())) {
      return null;
    }
    WidgetDefinition widgetDefinition = new WidgetDefinition();
    widgetDefinition.setType(widget.value());
    parseStrPair(widgetDefinition.getParams(), widget.params());
    return widgetDefinition;
  }
  
  // When req is true, a null or empty array throws. Otherwise a null array gives empty texts. An
  // entry with no key passes null to FormUtils.parseLocale.
  private static I18NTexts parseI18NTexts(boolean req, String[] strs) {
    if(req && (strs == null || strs.length == 0)) {
      throw new IllegalArgumentException("Array size must great 1");
    }
    I18NTexts texts = new I18NTexts();
    if(strs == null) {
      return texts;
    }
    for (int i = 0; i < strs.length; i++) {
      String[] part = splitStrPair(strs[i]);
      texts.put(new I18NText(FormUtils.parseLocale(part[0]), part[1]));
    }
    return texts;
  }
  
  // Maps an operator prefix to a relation name, for example ">=amount" gives ("ge","amount").
  // Entries that are null, have an unknown prefix or have an empty field name, such as "=", are
  // skipped.
  private static void parseRelations(List relations, String[] relationStrs) {
    if (relationStrs == null || relationStrs.length == 0) {
      return;
    }
    
    for (int i = 0; i < relationStrs.length; i++) {
      String relationStr = relationStrs[i];
      if (relationStr == null || relationStr.length() == 0) { continue; }
      
      String name, field;
      if (relationStr.startsWith("=")) {
        name = "eq"; field = relationStr.substring(1);
      } else if (relationStr.startsWith(">=")) {
        name = "ge"; field = relationStr.substring(2);
      } else if (relationStr.startsWith("<=")) {
        name = "le"; field = relationStr.substring(2);
      } else if (relationStr.startsWith(">")) {
        name = "gt"; field = relationStr.substring(1);
      } else if (relationStr.startsWith("<")) {
        name = "lt"; field = relationStr.substring(1);
      } else if (relationStr.startsWith("!=")) {
        name = "ue"; field = relationStr.substring(2);
      } else {continue;}
      if (field.length() == 0) { continue;}
      relations.add(new RelationDefinition(name, field));
    }
  }
  
  // Keeps the first two pieces returned by FormUtils.escapeSplitString; any further pieces are
  // dropped. With only one piece, the key is null and the whole string becomes the value.
  private static String[] splitStrPair(String str) {
    String[] array = FormUtils.escapeSplitString(str, ':');
    if (array.length > 1) {
      return new String[]{array[0], array[1]};
    } else {
      return new String[]{null, array[0]};
    }
  }
  
  // Recurses to Object first, which returns an empty definition. Each level then overwrites the
  // name and form class, applies its @Form and adds its own declared fields, so subclass settings
  // are applied after inherited ones.
  private static FormDefinition parseForm(FactoryProperty property, Class clazz, Form form, Box box) {
    if (clazz == Object.class) {
      return new FormDefinition();
    }
    Class superClazz = clazz.getSuperclass();
    if (superClazz == null) {
      // Classes with no superclass other than Object, such as interfaces and primitives, cannot be
      // parsed.
      throw new IllegalStateException("Not support form class: " + clazz.getName());
    }
    FormDefinition formDefinition = parseForm(property, superClazz, (Form)superClazz.getAnnotation(Form.class), box);

    // Overwritten at each level, so the final name comes from the outermost class.
    formDefinition.setName(parseFormName(clazz));    //Initial form name.
    formDefinition.setFormClass(clazz.getName());
    Map<String, FieldDefinition>  formFields = formDefinition.getFields();
    Map<String, SubformDefinition>  formSubforms = formDefinition.getSubforms();    
    if (form != null) {
      formDefinition.setCaption(parseI18NTexts(false, form.caption()));
      
      parseStrPair(formDefinition.getFlags(), form.flags());
      parseStrPair(formDefinition.getMetas(), form.metas());
      
      String removable = form.removable();
      if (removable != null && removable.length() > 0) {
        formDefinition.setRemovable(form.removable());
      }
      
      Severity severity = form.severity();
      if (severity != null && !INVALID_STR.equals(severity.exp())) {
        formDefinition.setSeverity(parseSeverity(severity));
      }
      
      // Each unique entry is a comma-separated list of field names, for example "a,b" gives fields
      // a and b.
      String[] uniques = form.uniques();
      for (int i = 0; i < uniques.length; i++) {
        UniqueDefinition ud = new UniqueDefinition();
        ud.setFields(uniques[i].split(","));
        formDefinition.getUniques().add(ud);
      }
      
      // Super fields and super subforms are merged into definitions inherited from the superclass
      // and must already exist there.
      SuperField[] superFields = form.superFields();
      for (int i = 0; i < superFields.length; i++) {
        parseFormSuperField(property, superClazz, box, formDefinition, superFields[i]);
      }
      
      SuperSubform[] superSubforms = form.superSubforms();
      for (int i = 0; i < superSubforms.length; i++) {
        parseFormSuperSubform(property, superClazz, box, formDefinition, superSubforms[i]);
      }
      
      // Removal runs before this class's own fields are read, so a field declared here with an
      // excluded name is added again.
      String[] excludedSuperFields = form.excludeSuperFields();
      for (int i = 0; i < excludedSuperFields.length; i++) {
        String superField = excludedSuperFields[i];
        formFields.remove(superField);
        formSubforms.remove(superField);
      }
    }
    
    // Falls back to the shared DefaultBaseTypeProvider when the property supplies none.
    BaseTypeProvider  typeProvider = property.getBaseTypeProvider() != null ? property.getBaseTypeProvider() : defaultTypeProvider;
    
    java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
    List fieldPair = new ArrayList(fields.length);
    List subformPair = new ArrayList(3);
    Map textFields = new HashMap();
    for (int i = 0; i < fields.length; i++) {
      java.lang.reflect.Field clazzField = fields[i];
      int mod = clazzField.getModifiers();
      // Static, final and @Transient fields never become fields or subforms.
      if (Modifier.isStatic(mod)) { continue; }
      if (Modifier.isFinal(mod)) { continue; }
      if (clazzField.getAnnotation(Transient.class) != null) {
        continue;
      }
      
      String fieldName = clazzField.getName();
      
      // Text fields are deferred until all value fields exist, because they attach to a value
      // field by name.
      TextField textField = clazzField.getAnnotation(TextField.class);
      if (textField != null) {
        textFields.put(fieldName, textField);
        continue;  //continue next field
      }
      int valueTextMax = 0;
      Class fieldClazz = null;
      // Decides fieldClazz and valueTextMax: 1 for a single ValueText, 2 for a List of ValueText,
      // and 0 otherwise. For ValueText, the class of its value property is what gets typed, and
      // the form's minimum version is raised to 2.0.
      if (ValueText.class.isAssignableFrom(clazzField.getType())) {
        valueTextMax = 1;
        fieldClazz = FormUtils.getBeanPropertyClass(clazzField.getType(), "value");
        VersionHelper.setMinVersion(formDefinition, "2.0");
      } else if (List.class.isAssignableFrom(clazzField.getType())) {
        // A List's element class is looked up through the bean property on the declaring class;
        // failing that, parsing stops.
        fieldClazz = FormUtils.getBeanPropertyClass(clazz, clazzField.getName());
        if (fieldClazz == null) {
          throw new IllegalArgumentException("Cannot determine field class: " + clazz.getName() + "." + fieldName);
        }
        if (ValueText.class.isAssignableFrom(fieldClazz)) {
          valueTextMax = 2;
          fieldClazz = FormUtils.getBeanPropertyClass(fieldClazz, "value");
          VersionHelper.setMinVersion(formDefinition, "2.0");
        }
      } else {
        fieldClazz = clazzField.getType();
        if (fieldClazz == Object.class) {
          throw new IllegalArgumentException("Field type cannot be java.lang.Object: " + clazz.getName() + "." + fieldName);
        }
      }
      // A null type means the class is not a base type. For non-ValueText fields that makes the
      // field a subform instead of an error.
      IType type = typeProvider.getTypeByClass(fieldClazz.getName());
      if (valueTextMax > 0 && type == null) {
        notSupportType(clazzField.getType(), "value", fieldClazz.getName());
      }

      // showedWarn is static, so the warning is logged at most once across all parses.
      if (!showedWarn && WARN_CLASS.contains(fieldClazz)) {
        _logger.warn("************************ Field type " + fieldClazz.getName() + " is deprected found in " + clazz + ". ************************");
        showedWarn = true;
      }

      
      // Enums are stored as string fields whatever the provider says; classes without a base type
      // become subforms.
      boolean isPrimitive = true;
      if(fieldClazz.isEnum()) {
        isPrimitive = true;
        type = BaseTypes.getTypeByName(StringType.NAME);
      } else if (type != null) {
        isPrimitive = true;
      } else {
        isPrimitive = false;
      }
      
      // A subform field that is not a List is limited to one occurrence.
      if (!isPrimitive) {
        parseFormSubform(property, box, formDefinition, fieldName, clazz, fieldClazz, clazzField.getAnnotation(Subform.class));
        subformPair.add(new Object[]{clazzField, fieldName});
        if(!List.class.isAssignableFrom(clazzField.getType())) {
          formDefinition.getSubforms().get(fieldName).setMaxoccurs("1");
          VersionHelper.setMinVersion(formDefinition, "2.0");
        }
      } else { //parse Field
        // Reached only by a non-enum field whose type was found, so this is a guard before
        // type.getName().
        if (type == null) {
          notSupportType(clazz, fieldName, clazzField.getType().getName());
        } 
        parseFormField(box, formDefinition, fieldName, type.getName(), clazzField.getAnnotation(Field.class));
        fieldPair.add(new Object[]{clazzField, fieldName});

        // Uses the merged definition, since parseFormField may have created it or merged into an
        // inherited one.
        FieldDefinition fieldDefinition = formDefinition.getFields().get(fieldName);
        //enum, base type or single ValueText field can't have multiple occurs
        if (fieldClazz.isEnum() || typeProvider.getTypeByClass(clazzField.getType().getName()) != null || valueTextMax == 1) {
          // An explicit maxoccurs from the annotation is replaced by "1" in these cases.
          fieldDefinition.setMaxoccurs("1");
        } else {
          // Applies to Lists of base types or of ValueText. An unset or "1" maxoccurs becomes
          // SourceHelper.MAXOCCURS, while an explicit value such as "5" is kept.
          String maxOccurs = fieldDefinition.getMaxoccurs();
          if (maxOccurs == null || "1".equals(maxOccurs)) {
            fieldDefinition.setMaxoccurs(String.valueOf(SourceHelper.MAXOCCURS));
            VersionHelper.setMinVersion(formDefinition, "2.0");
          }
        }
        // Any ValueText field, single or in a List, carries text alongside its value.
        if (valueTextMax > 0) {
          fieldDefinition.setHastext("1");
        }
        
        // An enums facet from the annotation wins. Otherwise the constants' names are joined, for
        // example RED,GREEN.
        if (fieldClazz.isEnum()) {
          String facetName = "enums";
          if (!fieldDefinition.getFacets().containsKey(facetName)) {
            Enum[] enumConstants = (Enum[]) fieldClazz.getEnumConstants();
            StringBuilder enumValue = new StringBuilder();
            for (int e = 0; e < enumConstants.length; e++) {
              Enum en = enumConstants[e];
              if (e > 0) {
                enumValue.append(",");
              }
              enumValue.append(en.name());
            }
            fieldDefinition.getFacets().put(facetName, new FacetDefinition(facetName, enumValue.toString()));
          }
        }
      }
    }
    
    //process textfield
    for (Iterator itr = textFields.keySet().iterator(); itr.hasNext();) {
      String fieldName = (String) itr.next();
      TextField textField = (TextField) textFields.get(fieldName);
      // The target may be inherited. A text field whose value field is missing is skipped without
      // error.
      FieldDefinition fieldDefinition = formFields.get(textField.valuefield());
      Map fieldAttrs;
      if (fieldDefinition == null) {
        continue;
      }
      fieldAttrs = parseAnnotation(textField);
      // valuefield is not a field attribute, so only the remaining members are merged.
      fieldAttrs.remove("valuefield");
      fieldDefinition.setTextfield(fieldName);
      // Links the text field name to the value field and merges the @TextField attributes into
      // that definition.
      parseFormField(box, formDefinition, fieldDefinition, fieldDefinition.getType(), fieldAttrs);
    }
    
    
    // call definition setters
    List<DefinitionSetter> setters = property.getDefinitionSetters();
    // Setters run at every level of the class hierarchy, each time with that level's class and
    // only its own fields.
    if (setters.size() > 0) {
      FieldDefinitionSourceImpl sourceImpl = new FieldDefinitionSourceImpl();
      sourceImpl.setFormDefinition(formDefinition);
      sourceImpl.setSourceClass(clazz);
      int setterSize = setters.size();
      for (int s = 0; s < setterSize; s++) {
        // Order matters: every preSetForm, then each setter over all fields, then each setter over
        // all subforms, then every postSetForm. sourceImpl is shared and its source field is reset
        // before each call.
        setters.get(s).preSetForm(sourceImpl, formDefinition);
      }
      int fieldPairSize = fieldPair.size();
      // Fields removed earlier, for example by exclusion, have no definition and are skipped.
      for (int s = 0; s < setterSize; s++) {
        for (int f = 0; f < fieldPairSize; f++) {
          Object[] pair = (Object[]) fieldPair.get(f);
          FieldDefinition fd = formFields.get(pair[1]);
          if(fd != null) {
            sourceImpl.setSourceField((java.lang.reflect.Field)pair[0]);
            setters.get(s).setField(sourceImpl, fd);
          } 
        }
      }
      int subformPairSize = subformPair.size();
      for (int s = 0; s < setterSize; s++) {
        for (int f = 0; f < subformPairSize; f++) {
          Object[] pair = (Object[]) subformPair.get(f);
          SubformDefinition sd = formSubforms.get(pair[1]);
          if(sd != null) {
            sourceImpl.setSourceField((java.lang.reflect.Field)pair[0]);
            setters.get(s).setSubform(sourceImpl, sd);
          } 
        }
      }
      // Runs after every field and subform of this level has been visited by all setters.
      for (int s = 0; s < setterSize; s++) {
        setters.get(s).postSetForm(sourceImpl, formDefinition);
      }
      
    }
    return formDefinition;
  }
  
  // Always throws; used to reject fields whose class has no base type where one is needed.
  private static void notSupportType(Class clazz, String field, String name) {
    throw new IllegalArgumentException("Not support field type: " + clazz.getName() + " " + field + " " + name);
  }
  
  // Without a @Field annotation, an empty map is passed, so the field definition is still created.
  private static void parseFormField(Box box, FormDefinition formDefinition, 
                                     String name, String type, Field fieldAnn) {
    parseFormField(box, formDefinition, name, type, fieldAnn == null ? new HashMap(1) : parseAnnotation(fieldAnn));
  }
  
  // The field must already exist from the superclass parse. Its current type name is kept as the
  // base for a FieldType.
  private static void parseFormSuperField(FactoryProperty property, Class supCla, Box box, FormDefinition formDefinition, SuperField fieldAnn) {
    FieldDefinition field = formDefinition.getFields().get(fieldAnn.name());
    if (field == null) {
      throw new IllegalArgumentException("Not found field: " + supCla.getName() + " " + fieldAnn.name());
    }
    parseFormField(box, formDefinition, fieldAnn.name(), field.getType(), parseAnnotation(fieldAnn));
  }
  
  // A null attribute map does nothing. An existing definition keeps its type; a new one gets
  // fieldType.
  private static void parseFormField(Box box, FormDefinition formDefinition, String name, String fieldType, Map fieldAttrs) {
    if (fieldAttrs == null) {return;}
    FieldDefinition fieldDefinition = formDefinition.getFields().get(name);
    if (fieldDefinition == null) {
      fieldDefinition = new FieldDefinition();
      fieldDefinition.setName(name);
      fieldDefinition.setType(fieldType);
      formDefinition.getFields().put(name, fieldDefinition);
    }
    parseFormField(box, formDefinition, fieldDefinition, fieldType, fieldAttrs);
  }
  
  // Merges into an existing definition. Checks are appended and labels, placeholders, units and
  // formats are put over old ones.
  // String attributes replace earlier values only when they are non-empty, so an inherited setting
  // survives an empty annotation member.
  private static void parseFormField(Box box, FormDefinition formDefinition, FieldDefinition fieldDefinition, String fieldType, Map fieldAttrs) {
    // Checks accumulate across levels instead of replacing earlier ones.
    fieldDefinition.getChecks().addAll(parseChecks((Check[])fieldAttrs.get("checks")));
    
    DefaultDefinition defaultDefinition = parseDefault(fieldAttrs);
    if (defaultDefinition != null) { 
      fieldDefinition.setDefault(defaultDefinition);
    }
    
    parseStrPair(fieldDefinition.getFlags(), (String[]) fieldAttrs.get("flags"));
    
    String[] infections = (String[]) fieldAttrs.get("infections");
    if (infections != null) {
      for (int i = 0; i < infections.length; i++) {
        String[] part = splitStrPair(infections[i]);
        if (part[0] != null) {
          InfectionDefinition inf = new InfectionDefinition();
          inf.setName(part[0]);
          inf.setField(part[1]);
          fieldDefinition.getInfections().put(inf.getName(), inf);
        }
      }
    }
    
    // Entries without a key are dropped. A later infection with the same name replaces an earlier
    // one.
    String key = (String) fieldAttrs.get("key");
    if (key != null && key.length() > 0) {
      fieldDefinition.setKey(key);
    }
    
    fieldDefinition.getLabel().putAll(parseI18NTexts(false, (String[])fieldAttrs.get("label")));
    
    parseStrPair(fieldDefinition.getMetas(), (String[]) fieldAttrs.get("metas"));
    
    String readOnly = (String)fieldAttrs.get("readonly");
    if (readOnly != null && readOnly.length() > 0) {
      fieldDefinition.setReadonly(readOnly);
    }
    
    String required = (String)fieldAttrs.get("required");
    if (required != null && required.length() > 0) {
      fieldDefinition.setRequired(required);
    }
    
    String reserved = (String)fieldAttrs.get("reserved");
    if (reserved != null && reserved.length() > 0) {
      fieldDefinition.setReserved(reserved);
    }
    
    // Applied before parseForm adjusts maxoccurs for Lists and single values, so that adjustment
    // can override it.
    String maxoccurs = (String)fieldAttrs.get("maxoccurs");
    if (maxoccurs != null && maxoccurs.length() > 0) {
      fieldDefinition.setMaxoccurs(maxoccurs);
    }
    
    String minoccurs = (String)fieldAttrs.get("minoccurs");
    if (minoccurs != null && minoccurs.length() > 0) {
      fieldDefinition.setMinoccurs(minoccurs);
    }
    
    // Each field reference is built anew and replaces any earlier reference on the definition.
    Reference reference = (Reference)fieldAttrs.get("reference");
    if (reference != null && !INVALID_STR.equals(reference.action())) {
      FieldReferenceDefinition fieldReferenceDefinition = new FieldReferenceDefinition();
      fieldReferenceDefinition.setAction(reference.action());
      fieldReferenceDefinition.setKeyField(reference.keyfield());
      String textField = reference.textfield();
      if (textField != null && textField.length() > 0) {
        fieldReferenceDefinition.setTextField(textField);
      }
      
      String[] args = reference.arguments();
      for (int i = 0; i < args.length; i++) {
        int colon = args[i].indexOf(':');
        String[] part = colon < 0 ? new String[]{null, args[i]} : new String[]{args[i].substring(0, colon), args[i].substring(colon + 1)};
        if (part[0] != null) {
          FieldArgumentDefinition fieldArgDefinition = new FieldArgumentDefinition();
          fieldArgDefinition.setName(part[0]);
          // Split on the first colon, so "a::qty" names field "qty" as the argument source and
          // "a:5" gives the literal value "5".
          if(part[1].startsWith(":")) {
            fieldArgDefinition.setField(part[1].substring(1));
          } else {
            fieldArgDefinition.setValue(part[1]);
          }
          fieldReferenceDefinition.getArguments().put(fieldArgDefinition.getName(), fieldArgDefinition);
        }
      }
      parseStrPair(fieldReferenceDefinition.getProperties(), reference.properties());
      fieldDefinition.setReference(fieldReferenceDefinition);
    }
    
    // Replaces the whole severity when the expression differs from INVALID_STR.
    Severity severity = (Severity)fieldAttrs.get("severity");
    if (severity != null && !INVALID_STR.equals(severity.exp())) {
      fieldDefinition.setSeverity(parseSeverity(severity));
    }
    
    String textfield = (String)fieldAttrs.get("textfield");
    if (textfield != null && textfield.length() > 0) {
      fieldDefinition.setTextfield(textfield);
    }
    
    // Overrides the type name. A FieldType below, if present, overrides it again with a generated
    // name.
    String typename = (String)fieldAttrs.get("typename");
    if (typename != null && typename.length() > 0) {
      fieldDefinition.setType(typename);
    }
    
    // Creates a form-specific type named "<form>.<field>", based on the annotation's base or, when
    // that is empty, on fieldType, and registers it in box.types.
    FieldType type = (FieldType)fieldAttrs.get("type");
    if(type != null && !INVALID_STR.equals(type.base())) {
      String typeName = formDefinition.getName() + "." + fieldDefinition.getName();
      fieldDefinition.setType(typeName);
      parseFieldType(typeName, type, fieldType, box);
    }
    
    // Replaces the widget only when a real one is given.
    WidgetDefinition widget = parseWidget((Widget)fieldAttrs.get("widget"));
    if (widget != null) {
      fieldDefinition.setWidget(widget);
    }
    
    // putAll merges by locale, so only locales present in the annotation replace inherited texts.
    fieldDefinition.getPlaceholder().putAll(parseI18NTexts(false, (String[])fieldAttrs.get("placeholder")));
    
    fieldDefinition.getUnit().putAll(parseI18NTexts(false, (String[])fieldAttrs.get("unit")));
    fieldDefinition.getFormat().putAll(parseI18NTexts(false, (String[])fieldAttrs.get("format")));

    // Field facets merge over existing ones, so inherited facets stay unless the same name is
    // given again.
    Facets facets = (Facets)fieldAttrs.get("facets");
    if (facets != null) {
      Map<String, FacetDefinition> facetDefinitions= fieldDefinition.getFacets();
      parseFacetStr(facetDefinitions, "max-exclusive", facets.maxExclusive());
      parseFacetStr(facetDefinitions, "max-inclusive", facets.maxInclusive());
      parseFacetStr(facetDefinitions, "min-exclusive", facets.minExclusive());
      parseFacetStr(facetDefinitions, "min-inclusive", facets.minInclusive());
      parseFacetEnum(facetDefinitions, facets.enums());
      parseFacetInt(facetDefinitions, "fraction-digits", facets.fractionDigits());
      parseFacetInt(facetDefinitions, "length", facets.length());
      parseFacetInt(facetDefinitions, "max-length", facets.maxLength());
      parseFacetInt(facetDefinitions, "min-length", facets.minLength());
      parseFacetInt(facetDefinitions, "total-digits", facets.totalDigits());
    }
    
    // A pattern with a regex other than INVALID_STR replaces any earlier pattern.
    Pattern pat = (Pattern)fieldAttrs.get("pattern");
    if (pat != null && !INVALID_STR.equals(pat.regex())) {
      PatternDefinition pd = new PatternDefinition();
      pd.setRegex(pat.regex());
      pd.setDescriptions(parseI18NTexts(false, pat.text()));
      fieldDefinition.setPattern(pd);
    }
    
    // Relations are appended, not replaced.
    parseRelations(fieldDefinition.getRelations(), (String[])fieldAttrs.get("relations"));
    
  }
  
  // Levels are keyed by their key, so a duplicate key keeps the last level. Each level must have
  // at least one text, or parseI18NTexts throws.
  private static SeverityDefinition parseSeverity(Severity severity) {
    SeverityDefinition sd = new SeverityDefinition();
    sd.setExp(severity.exp());
    for (int l = 0; l < severity.levels().length; l++) {
      SeverityLevel severityLevel = severity.levels()[l];
      SeverityLevelDefinition levelDefinition = new SeverityLevelDefinition();
      levelDefinition.setKey(severityLevel.key());
      levelDefinition.setValue(severityLevel.value());
      levelDefinition.setTexts(parseI18NTexts(true, severityLevel.texts()));
      sd.getLevels().put(levelDefinition.getKey(), levelDefinition);
    }
    return sd;
  }
  
  // Without a @Subform annotation, an empty map is passed, so the form name is derived from the
  // subform class.
  private static void parseFormSubform(FactoryProperty property, Box box, FormDefinition formDefinition, String name, Class clazz, Class subClass, Subform sfAnn) {
    parseFormSubform(property, box, formDefinition, name, clazz, subClass, sfAnn == null ? new HashMap(1) : parseAnnotation(sfAnn));
  }
  
  private static void parseFormSuperSubform(FactoryProperty property, Class clazz, Box box, FormDefinition formDefinition, SuperSubform sfAnn) {
    SubformDefinition subform = formDefinition.getSubforms().get(sfAnn.name());
    if (subform == null) {
      throw new IllegalArgumentException("Not found subform: " + clazz.getName() + " " + sfAnn.name());
    }
    java.lang.reflect.Field classField = null;
    if (classField == null) {
      throw new IllegalArgumentException("Not Implement ");
    }
    parseFormSubform(property, box, formDefinition, sfAnn.name(), clazz, FormUtils.getBeanPropertyClass(clazz, sfAnn.name()), parseAnnotation(sfAnn));
  }
    
  // Creates the subform definition if needed, then merges attributes. Only non-empty strings
  // replace earlier values.
  private static void parseFormSubform(FactoryProperty property, Box box, FormDefinition formDefinition, String name, Class clazz, Class subformClazz, Map subformAttrs) {
    SubformDefinition subformDefinition = formDefinition.getSubforms().get(name);
    if (subformDefinition == null) {
      subformDefinition = new SubformDefinition();
      subformDefinition.setName(name);
      formDefinition.getSubforms().put(name, subformDefinition);
    }
    
    parseStrPair(subformDefinition.getFlags(), (String[])subformAttrs.get("flags"));
    
    // An explicit form name leaves the class unqueued. Otherwise the class is queued in
    // box.classes for parseClasses and named by parseFormName.
    String formName = (String)subformAttrs.get("form");
    if (formName != null && formName.length() > 0) {
      subformDefinition.setForm(formName);
    } else {
      if (subformClazz == null) {
        throw new IllegalArgumentException("Cannot determine field class: " + clazz.getName() + "." + name);
      }
      box.classes.add(subformClazz);
      subformDefinition.setForm(parseFormName(subformClazz));
    }
    
    String insertable = (String)subformAttrs.get("insertable");
    if (insertable != null && insertable.length() > 0) {
      subformDefinition.setInsertable(insertable);
    }
    
    subformDefinition.getLabel().putAll(parseI18NTexts(false, (String[])subformAttrs.get("label")));
    
    String maxoccurs = (String)subformAttrs.get("maxoccurs");
    if (maxoccurs != null && maxoccurs.length() > 0) {
      subformDefinition.setMaxoccurs(maxoccurs);
    }
    
    String minoccurs = (String)subformAttrs.get("minoccurs");
    if (minoccurs != null && minoccurs.length() > 0) {
      subformDefinition.setMinoccurs(minoccurs);
    }
    
    parseStrPair(subformDefinition.getMetas(), (String[])subformAttrs.get("metas"));
    
    String summaryExp = (String)subformAttrs.get("summaryExp");
    if (summaryExp != null && summaryExp.length() > 0) {
      SummaryDefinition sumDef = new SummaryDefinition();
      sumDef.setExp(summaryExp);
      String summaryField = (String)subformAttrs.get("summaryField");
      if (summaryField != null && summaryField.length() > 0) {
        sumDef.setField(summaryField);
      }
      // Copied whenever summaryExp is set; the value comes from the annotation member via
      // parseAnnotation.
      sumDef.setAlways((Boolean)subformAttrs.get("summaryAlways"));
      subformDefinition.setSummary(sumDef);
    }   
    
    WidgetDefinition widget = parseWidget((Widget) subformAttrs.get("widget"));
    if (widget != null) {
      subformDefinition.setWidget(widget);
    }
  }
  
  // Per-call accumulator: forms and types collect results, and classes is the queue of subform
  // classes for the next round.
  private static class Box {
    Map forms = new HashMap();
    Map types = new HashMap();
    List classes = new ArrayList();
  }
  
  // Flag and class set for the one-time java.sql field type warning in parseForm.
  private static volatile boolean showedWarn = false;
  private static Set WARN_CLASS = new HashSet();
  static {
    WARN_CLASS.add(Date.class);
    WARN_CLASS.add(Time.class);
    WARN_CLASS.add(Timestamp.class);
  }
  
  // Shared fallback provider for properties without a BaseTypeProvider.
  static final BaseTypeProvider defaultTypeProvider = new DefaultBaseTypeProvider();
  

}

/*
 * Builds a runtime form tree from configuration definitions, with every text resolved to one
 * locale. build starts at the root name. buildForm first has resolveForm merge base forms and
 * imported fields into a copy of the definition. It then builds each field through buildField,
 * which walks the custom type chain down to a base type, merges its attributes, validates them
 * against that type, and creates the Field with its facets. After all fields of a form exist,
 * relation and unique descriptions are filled in, and subform targets are built recursively into
 * the map shared by the whole XMLForm.
 */
package net.sf.ixririo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.config.CheckDefinition;
import net.sf.ixririo.config.ConfigurationProvider;
import net.sf.ixririo.config.DefaultDefinition;
import net.sf.ixririo.config.FacetDefinition;
import net.sf.ixririo.config.FieldArgumentDefinition;
import net.sf.ixririo.config.FieldDefinition;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.ImportFieldDefinition;
import net.sf.ixririo.config.InfectionDefinition;
import net.sf.ixririo.config.PatternDefinition;
import net.sf.ixririo.config.ReferenceDefinition;
import net.sf.ixririo.config.RelationDefinition;
import net.sf.ixririo.config.SeverityDefinition;
import net.sf.ixririo.config.SeverityLevelDefinition;
import net.sf.ixririo.config.SubformDefinition;
import net.sf.ixririo.config.SummaryDefinition;
import net.sf.ixririo.config.TypeArgumentDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.config.UniqueDefinition;
import net.sf.ixririo.config.WidgetDefinition;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.Argument;
import net.sf.ixririo.form.Check;
import net.sf.ixririo.form.Default;
import net.sf.ixririo.form.Facet;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Infection;
import net.sf.ixririo.form.Reference;
import net.sf.ixririo.form.Relation;
import net.sf.ixririo.form.SeverityLevel;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.Summary;
import net.sf.ixririo.form.Unique;
import net.sf.ixririo.form.Widget;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.Facets;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.Messages;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.type.impl.RelationHelper;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.I18NTexts;
import net.sf.ixririo.util.Modifiability;

/**
 * Turns definitions into one runtime XMLForm for one locale. Every object built gets the same
 * Modifiability, which the caller clears afterwards.
 */
class XMLFormBuilder {

	private LocaleContext _localeContext;

	private Locale _locale;

	private Modifiability _mod;

	private ConfigurationProvider _configurationProvider;

	private BaseTypeProvider _baseTypeProvider;

	private FunctionProvider _functionProvider;

	XMLFormBuilder(LocaleContext localeContext, Modifiability mod, ConfigurationProvider configurationProvider,
			BaseTypeProvider baseTypeProvider, FunctionProvider functionProvider) {
		_localeContext = localeContext;
		// The locale is read once here, so every text and description this builder produces uses
		// it, while the providers still receive the full context.
		_locale = localeContext.getLocale();
		_mod = mod;
		_configurationProvider = configurationProvider;
		_baseTypeProvider = baseTypeProvider;
		_functionProvider = functionProvider;
	}

	/**
	 * The root form and every form reachable through subforms end up in xmlform.getForms(), keyed
	 * by form name.
	 */
	XMLForm build(String formName) {
		XMLForm xmlform = new XMLForm(_mod);
		xmlform.setRootForm(buildForm(xmlform.getForms(), formName));
		return xmlform;
	}

	/**
	 * The form is registered before its subforms are followed, so a form reaching itself (or an
	 * already built one) is not built again.
	 */
	private Form buildForm(Map<String, Form> forms, String name) {
		Form form = forms.get(name);
		if (form != null) {
			return form;
		}
		// A fresh trace per form means cycle detection covers only base and import-field chains;
		// subform cycles are stopped by the forms map instead.
		FormDefinition fd = resolveForm(name, new HashSet<String>());
		form = new Form(_mod);
		forms.put(name, form);
		form.setName(name);
		form.setCaption(text(fd.getCaption()));
		form.setFormClass(loadClass(name, fd.getFormClass()));
		form.setRemovable(fd.getRemovable());
		form.setMetas(new LinkedHashMap<String, String>(fd.getMetas()));
		form.setFlags(new LinkedHashMap<String, String>(fd.getFlags()));
		if (fd.getSeverity() != null) {
			form.setSeverity(fd.getSeverity().getExp());
			buildLevels(fd.getSeverity(), form.getSeverityLevels());
		}

		// Fields arrive already merged and keyed by name, so each name appears once, in resolved
		// definition order.
		for (FieldDefinition fieldDef : fd.getFields().values()) {
			Field field = buildField(fieldDef);
			form.getFields().put(field.getName(), field);
		}
		// Relations are resolved in a second pass because a relation may name a field that is
		// defined later in the form.
		for (Field field : form.getFields().values()) {
			for (Relation r : field.getRelations()) {
				Field other = form.getFields().get(r.getField());
				if (other == null) {
					throw new XMLFormException("s.form.definition", "Form " + name + ": field " + field.getName()
							+ " has a relation to the unknown field " + r.getField());
				}
				// The description uses the related field's type together with both fields' labels,
				// each falling back to the field name when it has no label.
				r.setDesc(RelationHelper.getRelationDesc(_locale, other.getType(), r.getName(),
						labelOrName(field), labelOrName(other)));
			}
		}

		// Names that match no field still appear in the message under their raw name; for example,
		// field a labelled "A" and an unknown name b give "A,b".
		for (Object o : fd.getUniques()) {
			String[] names = ((UniqueDefinition) o).getFields();
			Unique unique = new Unique(_mod, names);
			StringBuilder labels = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				Field field = form.getFields().get(names[i]);
				labels.append(i > 0 ? "," : "").append(field != null ? labelOrName(field) : names[i]);
			}
			unique.setDesc(Messages.getMessage(_locale, "field.value.unique", labels.toString()));
			form.getUniques().add(unique);
		}

		// All subform entries are registered before any target form is built, so this form is
		// complete before recursion reaches it again.
		for (SubformDefinition sd : fd.getSubforms().values()) {
			form.getSubforms().put(sd.getName(), buildSubform(sd));
		}
		for (SubformDefinition sd : fd.getSubforms().values()) {
			buildForm(forms, sd.getForm());
		}
		return form;
	}

	/**
	 * A copy of the definition with its base forms and import-fields merged in: base fields first,
	 * then imported ones, then the form's own, a later one replacing an earlier one of the same
	 * name.
	 */
	private FormDefinition resolveForm(String name, Set<String> trace) {
		FormDefinition def = _configurationProvider.getForm(_localeContext, name);
		if (def == null) {
			throw new XMLFormException("s.form.definition", "Unknown form: " + name);
		}
		// add returns false when the name is already on the current resolution path, e.g. A based
		// on B while B imports fields from A.
		if (!trace.add(name)) {
			throw new XMLFormException("s.form.definition", "Form " + name + " reaches itself through base or import-field");
		}
		FormDefinition merged = (FormDefinition) def.clone();
		Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();
		if (def.getBase() != null) {
			FormDefinition base = resolveForm(def.getBase(), trace);
			fields.putAll(base.getFields());
			Map<String, SubformDefinition> subforms = new LinkedHashMap<String, SubformDefinition>(base.getSubforms());
			subforms.putAll(merged.getSubforms());
			merged.setSubforms(subforms);
			// The base's maps are updated in place, so the form's own entries override same-named
			// keys and the base's key order is kept; base is a resolved copy, not the provider's
			// definition.
			base.getMetas().putAll(merged.getMetas());
			merged.setMetas(base.getMetas());
			base.getFlags().putAll(merged.getFlags());
			merged.setFlags(base.getFlags());
			// Uniques are combined base first, then the form's own.
			List uniques = new ArrayList(base.getUniques());
			uniques.addAll(merged.getUniques());
			merged.setUniques(uniques);
			// An empty caption counts as unset and falls back to the base's caption.
			if (merged.getCaption() == null || merged.getCaption().size() == 0) {
				merged.setCaption(base.getCaption());
			}
			if (merged.getSeverity() == null) {
				merged.setSeverity(base.getSeverity());
			}
			if (merged.getRemovable() == null) {
				merged.setRemovable(base.getRemovable());
			}
			if (merged.getFormClass() == null) {
				merged.setFormClass(base.getFormClass());
			}
		}
		for (ImportFieldDefinition imp : def.getImportFields()) {
			FormDefinition source = resolveForm(imp.getForm(), trace);
			List<String> names = new ArrayList<String>();
			for (String n : imp.getFields()) {
				names.add(n.trim());
			}
			for (FieldDefinition f : source.getFields().values()) {
				// With include, only the listed fields are taken; without it, the listed ones are
				// skipped. For fields a, b, c and the list [b], include yields b, while exclude
				// yields a and c.
				if (imp.isInclude() != names.contains(f.getName())) {
					continue;
				}
				// The import overrides readonly, required and reserved only where it sets them.
				if (imp.getReadonly() != null) {
					f.setReadonly(imp.getReadonly());
				}
				if (imp.getRequired() != null) {
					f.setRequired(imp.getRequired());
				}
				if (imp.getReserved() != null) {
					f.setReserved(imp.getReserved());
				}
				fields.put(f.getName(), f);
			}
		}
		// The form's own fields overwrite same-named base or imported ones; in a LinkedHashMap a
		// replaced entry keeps its earlier position.
		fields.putAll(merged.getFields());
		merged.setFields(fields);
		// The name is removed again so that the same form may be reached along separate branches,
		// e.g. as both base and import source.
		trace.remove(name);
		return merged;
	}

	private Field buildField(FieldDefinition fd) {
		// Follow the type through custom types down to its base type, base-most type first.
		String typeName = fd.getType() != null ? fd.getType() : StringType.NAME;
		List<TypeDefinition> chain = new ArrayList<TypeDefinition>();
		Set<String> seen = new HashSet<String>();
		String t = typeName;
		// The chain ends at the first name the base type provider knows. For price based on money
		// based on decimal, the chain becomes [money, price] and t ends as decimal. A repeated
		// name makes td null and reports the type as unknown.
		while (_baseTypeProvider.getTypeByName(t) == null) {
			TypeDefinition td = seen.add(t) ? _configurationProvider.getType(_localeContext, t) : null;
			if (td == null) {
				throw new XMLFormException("s.type.unknown", t);
			}
			chain.add(0, td);
			t = td.getBase();
		}
		IType type = _baseTypeProvider.getTypeByName(t);

		// Merge the chain, the field last: single values, the last one set wins; facets, metas and
		// flags are map-merged; checks are concatenated.
		TypeDefinition merged = new TypeDefinition();
		// The merged definition carries the declared type name, while its base is the resolved
		// base type.
		merged.setName(typeName);
		merged.setBase(t);
		ReferenceDefinition<?> reference = null;
		for (TypeDefinition td : chain) {
			merge(merged, td.getLabel(), td.getPlaceholder(), td.getFormat(), td.getUnit(), td.getDefault(),
					td.getPattern(), td.getWidget(), td.getSeverity(), td.getFacets(), td.getChecks(), td.getMetas(),
					td.getFlags());
			// The last reference that is set wins, so a field's own reference beats those of its
			// types.
			reference = td.getReference() != null ? td.getReference() : reference;
		}
		merge(merged, fd.getLabel(), fd.getPlaceholder(), fd.getFormat(), fd.getUnit(), fd.getDefault(),
				fd.getPattern(), fd.getWidget(), fd.getSeverity(), fd.getFacets(), fd.getChecks(), fd.getMetas(),
				fd.getFlags());
		reference = fd.getReference() != null ? fd.getReference() : reference;

		// Validation runs on the fully merged attributes in form context; any non-null message
		// aborts the build.
		String error = type.checkDefinition(new TypeContextImpl(_localeContext, SourceType.FORM, _functionProvider),
				merged);
		if (error != null) {
			throw new XMLFormException("s.type.attribute.invalid", error);
		}

		Field field = new Field(_mod);
		field.setName(fd.getName());
		// The field records the base type name, not the custom type it declared.
		field.setType(t);
		field.setTextfield(fd.getTextfield());
		field.setHastext(fd.getHastext());
		field.setLabel(text(merged.getLabel()));
		field.setPlaceholder(text(merged.getPlaceholder()));
		field.setFormat(text(merged.getFormat()));
		field.setUnit(text(merged.getUnit()));
		field.setMinoccurs(fd.getMinoccurs());
		field.setMaxoccurs(fd.getMaxoccurs());
		field.setReadonly(fd.getReadonly());
		field.setRequired(fd.getRequired());
		field.setReserved(fd.getReserved());
		// The key is set only when the definition gives one, leaving the Field's own value
		// otherwise.
		if (fd.getKey() != null) {
			field.setKey(fd.getKey());
		}
		field.setMetas(new LinkedHashMap<String, String>(merged.getMetas()));
		field.setFlags(new LinkedHashMap<String, String>(merged.getFlags()));

		DefaultDefinition dd = merged.getDefault();
		if (dd != null) {
			Default d = new Default(_mod);
			d.setValue(dd.getValue());
			d.setAlways(dd.getAlways());
			d.setText(text(dd.getTexts()));
			field.setDefault(d);
		}
		if (merged.getSeverity() != null) {
			field.setSeverity(merged.getSeverity().getExp());
			buildLevels(merged.getSeverity(), field.getSeverityLevels());
		}
		field.setWidget(buildWidget(merged.getWidget()));
		field.setReference(buildReference(reference));

		// Checks have been appended from every type level and from the field itself, so all of
		// them apply.
		for (CheckDefinition cd : merged.getChecks()) {
			Check c = new Check(_mod);
			c.setExp(cd.getExp());
			c.setText(text(cd.getTexts()));
			field.getChecks().add(c);
		}
		for (RelationDefinition rd : fd.getRelations()) {
			field.getRelations().add(new Relation(_mod, rd.getName(), rd.getField()));
		}
		for (InfectionDefinition id : fd.getInfections().values()) {
			Infection inf = new Infection(_mod);
			inf.setName(id.getName());
			inf.setField(id.getField());
			field.getInfections().put(inf.getName(), inf);
		}

		// Descriptions are taken once every facet is in place, since they may read other facets.
		for (FacetDefinition fad : merged.getFacets().values()) {
			field.getFacets().put(fad.getName(), new Facet(_mod, fad.getName(), fad.getValue()));
		}
		// The same wrapper is shared by all facet descriptions of this field.
		FieldTypeFacet typeFacet = new FieldTypeFacet(_locale, field);
		PatternDefinition pattern = merged.getPattern();
		for (Facet facet : field.getFacets().values()) {
			String desc = null;
			// The pattern's own descriptions apply only while the pattern facet still holds the
			// merged regex. If a later level's facets map set a different pattern value, the base
			// type describes it instead.
			if (Facets.PATTERN.equals(facet.getName()) && pattern != null
					&& pattern.getRegex().equals(facet.getValue())) {
				desc = text(pattern.getDescriptions());
			}
			facet.setDesc(desc != null ? desc : type.getFacetDesc(typeFacet, facet.getName(), facet.getValue()));
		}
		return field;
	}

	/**
	 * A regex pattern becomes the facet "pattern".
	 */
	private static void merge(TypeDefinition merged, I18NTexts label, I18NTexts placeholder, I18NTexts format,
			I18NTexts unit, DefaultDefinition defaul, PatternDefinition pattern, WidgetDefinition widget,
			SeverityDefinition severity, Map<String, FacetDefinition> facets, List<CheckDefinition> checks,
			Map<String, String> metas, Map<String, String> flags) {
		// An empty text set counts as unset. Across the successive calls, the last non-empty value
		// wins.
		if (label != null && label.size() > 0) {
			merged.setLabel(label);
		}
		if (placeholder != null && placeholder.size() > 0) {
			merged.setPlaceholder(placeholder);
		}
		if (format != null && format.size() > 0) {
			merged.setFormat(format);
		}
		if (unit != null && unit.size() > 0) {
			merged.setUnit(unit);
		}
		if (defaul != null) {
			merged.setDefault(defaul);
		}
		if (widget != null) {
			merged.setWidget(widget);
		}
		if (severity != null) {
			merged.setSeverity(severity);
		}
		if (facets != null) {
			merged.getFacets().putAll(facets);
		}
		// The regex facet is written after the facets map, so within one level it overrides an
		// explicit pattern facet; a later level's facets can still replace it.
		if (pattern != null && pattern.getRegex() != null && pattern.getRegex().length() > 0) {
			merged.setPattern(pattern);
			merged.getFacets().put(Facets.PATTERN, new FacetDefinition(Facets.PATTERN, pattern.getRegex()));
		}
		if (checks != null) {
			merged.getChecks().addAll(checks);
		}
		if (metas != null) {
			merged.getMetas().putAll(metas);
		}
		if (flags != null) {
			merged.getFlags().putAll(flags);
		}
	}

	private Subform buildSubform(SubformDefinition sd) {
		Subform sf = new Subform(_mod);
		sf.setName(sd.getName());
		sf.setForm(sd.getForm());
		sf.setLabel(text(sd.getLabel()));
		// Occurrence and insertable values are copied only when given, so the Subform's defaults
		// remain otherwise.
		if (sd.getMinoccurs() != null) {
			sf.setMinoccurs(sd.getMinoccurs());
		}
		if (sd.getMaxoccurs() != null) {
			sf.setMaxoccurs(sd.getMaxoccurs());
		}
		if (sd.getInsertable() != null) {
			sf.setInsertable(sd.getInsertable());
		}
		sf.setMetas(new LinkedHashMap<String, String>(sd.getMetas()));
		sf.setFlags(new LinkedHashMap<String, String>(sd.getFlags()));
		sf.setWidget(buildWidget(sd.getWidget()));
		SummaryDefinition sum = sd.getSummary();
		if (sum != null) {
			Summary summary = new Summary(_mod);
			summary.setExp(sum.getExp());
			summary.setField(sum.getField());
			summary.setAlways(sum.getAlways());
			sf.setSummary(summary);
		}
		return sf;
	}

	private Widget buildWidget(WidgetDefinition wd) {
		if (wd == null) {
			return null;
		}
		Widget widget = new Widget(_mod);
		widget.setType(wd.getType());
		widget.setParams(new LinkedHashMap<String, String>(wd.getParams()));
		return widget;
	}

	/**
	 * From a field's or a type's reference definition; type arguments have no field.
	 */
	private Reference buildReference(ReferenceDefinition<?> def) {
		if (def == null) {
			return null;
		}
		Reference ref = new Reference(_mod);
		ref.setAction(def.getAction());
		ref.setKeyField(def.getKeyField());
		ref.setTextField(def.getTextField());
		for (TypeArgumentDefinition ad : def.getArguments().values()) {
			// Only field arguments carry a field name. Arguments are keyed by name, so a duplicate
			// name keeps the last one.
			String field = ad instanceof FieldArgumentDefinition ? ((FieldArgumentDefinition) ad).getField() : null;
			ref.getArguments().put(ad.getName(), buildArgument(ad.getName(), field, ad.getValue()));
		}
		// Properties are copied into the reference's own map.
		ref.getProperties().putAll(def.getProperties());
		return ref;
	}

	private Argument buildArgument(String name, String field, String value) {
		Argument arg = new Argument(_mod);
		arg.setName(name);
		arg.setField(field);
		arg.setValue(value);
		return arg;
	}

	private void buildLevels(SeverityDefinition sd, Map<String, SeverityLevel> levels) {
		for (SeverityLevelDefinition ld : sd.getLevels().values()) {
			SeverityLevel level = new SeverityLevel(_mod);
			level.setKey(ld.getKey());
			level.setValue(ld.getValue());
			level.setText(text(ld.getTexts()));
			// Levels are keyed by level key; a repeated key keeps the last definition.
			levels.put(level.getKey(), level);
		}
	}

	private Class loadClass(String formName, String className) {
		if (className == null) {
			return null;
		}
		try {
			// The thread's context loader is preferred, falling back to this class's loader.
			// Loading with initialize true runs the class's static initializers.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return Class.forName(className, true, loader != null ? loader : XMLFormBuilder.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// A missing class is reported as a form definition fault, with the original exception
			// attached as its cause.
			throw new XMLFormException("s.form.definition", "Form " + formName + ": class " + className
					+ " not found", e);
		}
	}

	private String text(I18NTexts texts) {
		return texts == null ? null : texts.getText(_locale);
	}

	private static String labelOrName(Field field) {
		return field.getLabel() != null ? field.getLabel() : field.getName();
	}
}

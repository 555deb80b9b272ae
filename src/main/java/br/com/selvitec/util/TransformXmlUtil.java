/*
 * Converts between JAXB-annotated objects and XML strings. marshal builds a context from the
 * object's runtime class, wraps the object in its global element when the class has no
 * @XmlRootElement, and writes UTF-8 text. xmlToObject reads a string back into the requested
 * class. Each call creates a new JAXBContext.
 */
package br.com.selvitec.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.stream.StreamSource;

/**
 * Conversao JAXB entre objetos e texto XML (UTF-8). <br>
 * Um tipo sem @XmlRootElement (como TEnviNFe) e gravado com o elemento global que o ObjectFactory
 * do seu pacote declara para ele (enviNFe).
 */
public class TransformXmlUtil {

	public static String marshal(Object objeto) {
		try {
			JAXBContext context = JAXBContext.newInstance(objeto.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter xml = new StringWriter();
			marshaller.marshal(elementoRaiz(objeto), xml);
			return xml.toString();
		} catch (JAXBException | ReflectiveOperationException ex) {
			// JAXB and reflection failures become IllegalStateException. The
			// IllegalArgumentException thrown for a type with no global element is not caught and
			// reaches the caller unchanged.
			throw new IllegalStateException("Erro ao gerar o XML de " + objeto.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
		}
	}

	public static Object xmlToObject(String xml, Class<?> classe) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(classe);
		// Unmarshalling against an explicit class also accepts XML whose root is not mapped by
		// @XmlRootElement; getValue strips the JAXBElement wrapper.
		return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), classe).getValue();
	}

	private static Object elementoRaiz(Object objeto) throws ReflectiveOperationException {
		Class<?> classe = objeto.getClass();
		if (objeto instanceof JAXBElement || classe.isAnnotationPresent(XmlRootElement.class)) {
			return objeto;
		}
		// The factory must sit in the same package and is loaded with the class's own loader. If
		// it is absent, ClassNotFoundException surfaces through marshal as IllegalStateException.
		Class<?> objectFactory = Class.forName(classe.getPackage().getName() + ".ObjectFactory", true, classe.getClassLoader());
		for (Method metodo : objectFactory.getMethods()) {
			XmlElementDecl decl = metodo.getAnnotation(XmlElementDecl.class);
			// Only global declarations whose single parameter is exactly this class match, so a
			// subclass never picks up its parent's factory method. The first match in getMethods
			// order wins.
			if (decl != null && decl.scope() == XmlElementDecl.GLOBAL.class && metodo.getParameterCount() == 1
					&& metodo.getParameterTypes()[0] == classe) {
				return metodo.invoke(objectFactory.getDeclaredConstructor().newInstance(), objeto);
			}
		}
		throw new IllegalArgumentException("Sem elemento raiz para " + classe.getName());
	}
}

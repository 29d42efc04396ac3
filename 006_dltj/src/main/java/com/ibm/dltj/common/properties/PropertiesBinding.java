package com.ibm.dltj.common.properties;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.uima_annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Annotation specific utility to bind fields to values based on standard Java {@link java.util.Properties} information.
 */
public abstract class PropertiesBinding {

  /** Default configuration file name if no file name is specified */
  public static final String DEFAULT_CONFIGURATION_PROPERTIES_FILE = "configuration.properties"; //$NON-NLS-1$

  /** Logger */
  private static final Logger _logger = Logger.getLogger(PropertiesBinding.class.getName());

  /**
   * Binds values in a properties file to fields in an object. Fields that are bound are identified by the
   * {@link Property} annotation.
   * 
   * If the file name provided is empty the default file is loaded (
   * {@value PropertiesBinding#DEFAULT_CONFIGURATION_PROPERTIES_FILE}).
   * 
   * @param binding Target for property values
   * @param propertiesFilename Name of properties file used to bind values
   * 
   * @throws IOException
   * @throws DLTException
   * 
   * @see #bind(Object, URI) for format information
   * @see #DEFAULT_CONFIGURATION_PROPERTIES_FILE
   */
  public final static void bind(@NonNull Object binding, @NonNull String propertiesFilename) throws IOException,
                                                                                            DLTException {
    // An empty name falls back to the default file. As a relative path, it is resolved against the
    // process working directory when the File is turned into a URI.
    bind(binding, (!propertiesFilename.isEmpty()) ? new File(propertiesFilename) : new File(
            DEFAULT_CONFIGURATION_PROPERTIES_FILE));
  }

  /**
   * Binds values in a properties file to fields in an object. Fields that are bound are identified by the
   * {@link Property} annotation.
   * 
   * @param binding Target for property values
   * @param propertiesFile File used to bind values
   * 
   * @throws IOException
   * @throws DLTException
   * 
   * @see #bind(Object, URI) for format information
   * @see #DEFAULT_CONFIGURATION_PROPERTIES_FILE
   */
  public final static void bind(@NonNull Object binding, @NonNull File propertiesFile) throws IOException,
                                                                                      DLTException {
    bind(binding, propertiesFile.toURI());
  }

  /**
   * Binds values in a properties file to fields in an object. Fields that are bound are identified by the
   * {@link Property} annotation.
   * 
   * @param binding Target for property values
   * @param propertiesFileUri URI of the properties file used to bind values
   * 
   * @throws IOException
   * @throws DLTException
   * 
   * 
   * @see #bind(Object, URI) for format information
   * @see #DEFAULT_CONFIGURATION_PROPERTIES_FILE
   */
  public final static void bind(@NonNull Object binding, @NonNull URI propertiesFileUri) throws IOException,
                                                                                        DLTException {
    // The URI is used twice: once to read the properties, and again as the base for resolving
    // relative URI, URL and File values.
    bind(binding, propertiesFileUri, FileIO.readProperties(propertiesFileUri));
  }

  /**
   * Binds values in a properties file to fields in an object. Fields that are bound are identified by the
   * {@link Property} annotation with specific support for {@link String}, the primary types (
   * {@link java.lang.Byte}, {@link java.lang.Integer}, ...), {@link URI} and {@link URL}.
   * 
   * The format of the properties file is as follows :
   * 
   * PROPERTY=VALUE
   * 
   * Where PROPERTY is described in the {@link Property} annotation.
   * 
   * @param binding Target for property values
   * @param propertiesFileUri URI of the properties file used to bind values
   * @param properties Properties providing the values
   * 
   * @throws IOException
   * @throws DLTException
   */
  public final static void bind(@NonNull Object binding, @NonNull URI propertiesFileUri,
          @NonNull Properties properties) throws IOException, DLTException {

    try {
      // we walk the hierarchy to identify all annotations (as they aren't inherited)
      for (Class<?> clazz = binding.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {

        for (Field field : clazz.getDeclaredFields()) {

          // This only finds Property because the annotation has RUNTIME retention.
          Property property = field.getAnnotation(Property.class);

          if (property != null) {
            String parameterName = property.name();
            // An absent key and a key with an empty value look the same here, so both fall back to
            // the annotation default; a file cannot set a field to empty when its default is
            // non-empty. For example, "count=" with defaultValue "5" binds 5.
            String parameterValue = properties.getProperty(parameterName, "");
            String parameterDefaultValue = property.defaultValue();
            Class<?> fieldType = field.getType();

            // Without this, setting a private or otherwise inaccessible field throws
            // IllegalAccessException.
            if (!field.isAccessible()) {
              field.setAccessible(true); // required
            }

            if (boolean.class.equals(fieldType)) {
              boolean value = false;

              if (!parameterValue.isEmpty()) {
                // parseBoolean never throws. Any text other than "true" in any letter case gives
                // false, so "yes" binds false.
                value = Boolean.parseBoolean(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Boolean.parseBoolean(parameterDefaultValue);
              }

              field.setBoolean(binding, value);

              // The guard skips building the formatted message when CONFIG logging is off.
              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (byte.class.equals(fieldType)) {
              byte value = 0;

              if (!parameterValue.isEmpty()) {
                // Values outside -128..127, such as "200", throw NumberFormatException, which ends
                // up as a DLTException.
                value = Byte.parseByte(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Byte.parseByte(parameterDefaultValue);
              }

              field.setByte(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (int.class.equals(fieldType)) {
              int value = 0;

              if (!parameterValue.isEmpty()) {
                value = Integer.parseInt(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Integer.parseInt(parameterDefaultValue);
              }

              field.setInt(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (float.class.equals(fieldType)) {
              float value = 0;

              if (!parameterValue.isEmpty()) {
                value = Float.parseFloat(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Float.parseFloat(parameterDefaultValue);
              }

              field.setFloat(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (long.class.equals(fieldType)) {
              long value = 0;

              if (!parameterValue.isEmpty()) {
                value = Long.parseLong(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Long.parseLong(parameterDefaultValue);
              }

              field.setLong(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (double.class.equals(fieldType)) {
              double value = 0;

              if (!parameterValue.isEmpty()) {
                value = Double.parseDouble(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Double.parseDouble(parameterDefaultValue);
              }

              field.setDouble(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (String.class.equals(fieldType)) {
              String value = "";

              if (!parameterValue.isEmpty()) {
                value = parameterValue;
              } else {
                // String fields are never null. With no value and no default they get the
                // annotation's default of "".
                value = parameterDefaultValue;
              }

              field.set(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (URI.class.equals(fieldType)) {
              // When neither the file nor the annotation gives a value, URI, URL and File fields
              // are set to null.
              URI value = null;

              if (!parameterValue.isEmpty()) {
                // A relative value is resolved against the location of the properties file, not
                // the working directory.
                value = FileIO.resolveURI(propertiesFileUri, parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = FileIO.resolveURI(propertiesFileUri, parameterDefaultValue);
              }

              field.set(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (URL.class.equals(fieldType)) {
              URL value = null;

              if (!parameterValue.isEmpty()) {
                // toURL throws MalformedURLException for a relative URI or an unknown protocol.
                // That exception propagates as an IOException, not a DLTException.
                value = FileIO.resolveURL(((propertiesFileUri != null) ? propertiesFileUri.toURL() : null), parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = FileIO.resolveURL(((propertiesFileUri != null) ? propertiesFileUri.toURL() : null),
                        parameterDefaultValue);
              }

              field.set(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (File.class.equals(fieldType)) {
              File value = null;

              if (!parameterValue.isEmpty()) {
                // new File(URI) rejects URIs that are not hierarchical "file:" URIs with an
                // IllegalArgumentException, which is wrapped as a DLTException.
                value = FileIO.resolveFile((propertiesFileUri != null) ? new File(propertiesFileUri) : null, parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = FileIO.resolveFile((propertiesFileUri != null) ? new File(propertiesFileUri) : null,
                        parameterDefaultValue);
              }

              field.set(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else if (Charset.class.equals(fieldType)) {
              // Unlike the other reference types, a missing value binds FileIO.DEFAULT_CHARSET
              // rather than null.
              Charset value = FileIO.DEFAULT_CHARSET;

              if (!parameterValue.isEmpty()) {
                value = Charset.forName(parameterValue);
              } else if (!parameterDefaultValue.isEmpty()) {
                value = Charset.forName(parameterDefaultValue);
              }

              field.set(binding, value);

              if (_logger.isLoggable(Level.CONFIG)) {
                _logger.log(Level.CONFIG, Messages.getFormattedMessage("config.log", parameterName, value)); //$NON-NLS-1$
              }
            } else {
              // Only the primitive types above are accepted. Boxed types such as Integer, and
              // primitives such as short or char, end up here.
              throw new IllegalArgumentException(Messages.getFormattedMessage("error.invalid.field.type", field //$NON-NLS-1$
                              .getName(), fieldType));
            }
          }
        }
      }
    } catch (IllegalArgumentException iae) {
      // Besides an unsupported field type, this also catches NumberFormatException from the
      // numeric parsers and the illegal or unsupported charset exceptions from Charset.forName,
      // since all of them extend IllegalArgumentException. Fields bound before the failure keep
      // their new values.
      throw new DLTException(iae);
    } catch (IllegalAccessException iae) {
      throw new DLTException(iae);
    } catch (java.lang.SecurityException se) {
      throw new DLTException(se);
    }

    return;
  }
}

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Notation - documentation</title></head>
<body>
<h1 id="title">Notation - documentation</h1>
<p>The widget tags (BrisarenWidgetTag with BrisarenWidgetServiceTag or BrisarenWidgetManagerTag) write the attribute
<code>data-g-autocomplete</code>: <code>key:&#166;value&#166;,</code> pairs.</p>
<table>
<tr><td>service, method</td><td>service class and method (BrisarenWidgetServiceTag)</td></tr>
<tr><td>manager</td><td>manager class (BrisarenWidgetManagerTag)</td></tr>
<tr><td>criterias</td><td>criteria of the search model and their labels (BrisarenWidgetCriteria)</td></tr>
<tr><td>constCriterias</td><td>fixed criteria, criteria=value</td></tr>
<tr><td>lineFormatter</td><td>format of a line (BrisarenWidgetLineFormatter)</td></tr>
<tr><td>modelReturnVariables, functionReturn</td><td>variables of the model returned and the function given them (BrisarenWidgetReturnFunction)</td></tr>
<tr><td>nbReturn</td><td>lines asked (defaultSearchSize, 20)</td></tr>
<tr><td>nbOfCharBeforeLaunch</td><td>characters typed before a search (defaultLaunchSize, 3)</td></tr>
<tr><td>dynamicCriterias</td><td>criteria computed in the page (BrisarenWidgetCriteriaDynamic)</td></tr>
</table>
</body>
</html>

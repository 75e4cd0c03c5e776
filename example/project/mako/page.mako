<%inherit file="base.mako"/>
<%namespace name="lib" file="lib.mako"/>
<%!
    from os.path import *
%>
<%
    rows = [[v for v in range(0, 3)] for row in range(0, 3)]
%>
## a line comment
<table>
% for row in rows:
    <tr>${makerow(row)}</tr>
% endfor
</table>
<%def name="makerow(row, sep=', ')">
    % for name in row:
        <td>${name}</td>
    % endfor
</%def>
<%lib:greet who="world" whom="all"></%lib:greet>
<%doc>
    the page ends here
